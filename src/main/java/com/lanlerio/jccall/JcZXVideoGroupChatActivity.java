/*
 * Runs the in-call screen of a group video chat on a JCMediaChannel and drives a
 * VideoRoomPresenter2 (mAction) that joins, leaves and toggles devices. EventBus JcEvent callbacks
 * and the initial setup both funnel into refreshParticipants, which syncs local video, the
 * remoteCanvases map and the audio-only lists with the channel's participant list, drawing every
 * tile through GroupVideoManager. Once local video has started and at least one remote view has
 * been added, the controls are enabled and a one-second Handler loop starts the call clock. That
 * loop warns 30 seconds before maxLengthTime and leaves when it is reached. onDestroy stops the
 * loop and then leaves the channel.
 */
package com.lanlerio.jccall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.juphoon.cloud.JCMediaChannel;
import com.juphoon.cloud.JCMediaChannelParticipant;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoViewLayout;
import com.lanlerio.im.ViewClickVibrate;
import com.lanlerio.im.base.IVideoGroupChatAction;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.view.VideoChatView2;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.GroupVideoManager;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.videochat.VideoRoomPresenter2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements VideoChatView2 so the presenter from getAction can read the render manager and
 * waiting tips and ask whether the call is connected.
 */
public class JcZXVideoGroupChatActivity extends VideoChatBaseActivity<IVideoGroupChatAction> implements VideoChatView2 {
    private GroupVideoManager renderViewManager;
    private TextView callTimeText;
    private ImageView hangupButton;
    private TextView waitingTipsView;
    private VideoViewLayout videoContainer;
    private AppCompatCheckBox menuSwitch, handsFreeCheckBox, muteCheckBox, cameraCheckBox;

    /**
     * localVideoStarted is set once by startLocalVideo and remoteVideoAdded by the first
     * addRemoteView; both must be true before callStarted flips, and callStarted never goes back
     * to false, so the timer starts at most once.
     */
    private boolean localVideoStarted, remoteVideoAdded, callStarted;

    private String deviceId;
    private Handler timerHandler = new Handler();// 计时器
    /**
     * Counts ticks of timerRunnable and is never reset, so it is the call length in seconds since
     * startCountingTime.
     */
    private int elapsedSeconds = 0;
    /**
     * Non-null exactly while refreshParticipants has seen this client uploading local video; it is
     * cleared when upload stops or the channel is gone.
     */
    private JCMediaDeviceVideoCanvas localCanvas;
    /**
     * Keys are the remote user ids currently drawn; the value is null for users added as
     * audio-only, so presence is tested with containsKey rather than get.
     */
    private Map<String, JCMediaDeviceVideoCanvas> remoteCanvases = new HashMap<String, JCMediaDeviceVideoCanvas>();
    private boolean controlsEnabled;
    private PreferenceStore prefs;
    /**
     * Read in onCreate after super.onCreate returns, so it is true there only if initViews has
     * already run by then.
     */
    private boolean fromDial = false;
    /**
     * Remote users whose tile is shown without video; removeRemoteView drops them from this list.
     */
    private List<String> audioOnlyUserIds = new ArrayList<>();
    /**
     * Users first added as audio-only with a placeholder SurfaceView and a null canvas; when they
     * turn video on they must be removed and rebuilt by refreshParticipants, because there is no
     * canvas to reuse.
     */
    private List<String> reAddUserIds = new ArrayList<>();

    @Override
    protected void initRongYunSDK() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_group_chat;
    }

    /**
     * Any phone state change, whatever its value, makes the presenter leave the room.
     */
    @Override
    public void onPhoneStateChange(int state) {
        LogHelper.info("手机状态改变：手机正在拨打或者接听电话");
        if (mAction != null) {
            mAction.intendToLeave();
        }
    }

    @Override
    public void onPermissionGrant() {
        LogHelper.info("permissionGrant()：开始进入房间");
        if (mAction != null) {
            mAction.joinRoom();
        }
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        finish();
    }

    /**
     * Reports connected only after both local and remote video are up, not when the channel itself
     * joins.
     */
    @Override
    public boolean isConnected() {
        return callStarted;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        keepScreenOn(this);
        // For a dialed call, the server is notified with the room id only while no call has
        // started, and the answer-check timer is always armed.
        if (fromDial) {
            String roomId = getIntent().getStringExtra("lanlerio.io.RoomId");
            if (mAction != null) {
                if (!callStarted) {
                    LogHelper.info("房间没人时通知服务器");
                    ((VideoRoomPresenter2) mAction).notifyServer(roomId);
                }
                ((VideoRoomPresenter2) mAction).setTimerCheckAnswer();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.info("群聊界面初始化完成");
    }

    @Override
    public void onBackPressed() {
        //禁止按返回键
    }

    /**
     * 切换摄像头
     */
    public void onCameraSwitch() {
        JcCallManager.getInstance().mediaDevice.switchCamera();
    }

    /**
     * Builds a new presenter on every call.
     */
    @Override
    public VideoRoomPresenter2 getAction() {
        return new VideoRoomPresenter2(this);
    }

    @Override
    public void initViews(Intent intent) {

        // Switches audio and video upload on before any view or channel work; onDestroy calls the
        // same method again.
        configureAudio();

        //获取prefs
        prefs = PreferenceStore.getInstance(AQSHApplication.getInstance());

        // Marks the screen as opened by dialing, which onCreate uses to notify the server.
        if ("lanlerio.act.action.Dial".equals(getIntent().getAction())) {
            fromDial = true;
        }

        // 找到并初始化控件
        menuSwitch = (AppCompatCheckBox) findViewById(R.id.menu_switch);//切换摄像头
        callTimeText = (TextView) findViewById(R.id.call_time);// 通话时间
        hangupButton = (ImageView) findViewById(R.id.act_video_group_chat_iv_hangup);//挂断
        cameraCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_group_chat_cb_close_camera); //关闭摄像头
        handsFreeCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_group_chat_cb_handsfree); //免提按钮
        muteCheckBox = (AppCompatCheckBox) findViewById(R.id.act_video_group_chat_cb_mute);//静音
        waitingTipsView = (TextView) findViewById(R.id.call_waiting_tips); //提示界面
        videoContainer = (VideoViewLayout) findViewById(R.id.act_video_chat_video_container);//视频容器


        renderViewManager = new GroupVideoManager();
        // Passes the current user so the manager can tell the local tile from remote ones.
        renderViewManager.init(this, videoContainer, getApp().getCurrentUser());

        hangupButton.setOnClickListener(new ViewClickVibrate() {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                LogHelper.info("执行离开动作");
                mAction.intendToLeave();
            }
        });

        menuSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraSwitch();
            }
        });

        // A checked box means the camera is on, so the presenter receives true (close) when the
        // box becomes unchecked.
        cameraCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                mAction.onCameraClose(!cb.isChecked());
            }
        });

        muteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // Unlike the camera box, the checked state is passed as is.
                mAction.onToggleMic(cb.isChecked());
            }
        });

        handsFreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                mAction.onHandsFree(cb.isChecked());
            }
        });

        // Must be read before refreshParticipants, because startLocalVideo looks up the device
        // role from it.
        deviceId = intent.getStringExtra("lanlerio.io.did");
        // The first sync; if the client is not created or the channel is not connected, this
        // finishes the activity immediately.
        refreshParticipants();
        initVDCT();
    }

    @Override
    public GroupVideoManager getRenderViewManager() {
        return renderViewManager;
    }

    @Override
    public TextView getWaitingTips() {
        return waitingTipsView;
    }

    /**
     * With a null canvas a fresh SurfaceView stands in as a placeholder tile; the possibly null
     * canvas is still stored so the user counts as shown.
     */
    private void addRemoteView(String uid, String deviceName, boolean isShowVideo, JCMediaDeviceVideoCanvas videoCanvas) {
        if (!remoteVideoAdded) {
            remoteVideoAdded = true;
        }
        LogHelper.info("添加远端视频：" + uid);
        if (videoCanvas == null) {
            LogHelper.info("添加为null的canvas");
            getRenderViewManager().addAndReplaceVideoView(false, uid, deviceName, new SurfaceView(getContext()), isShowVideo);
        } else {
            getRenderViewManager().addAndReplaceVideoView(false, uid, deviceName, videoCanvas.getVideoView(), isShowVideo);
        }
        getRenderViewManager().hideBabyInfo();
        remoteCanvases.put(uid, videoCanvas);
    }

    /**
     * Clears the user from all three collections before the view goes, so a later refresh treats
     * them as new.
     */
    private void removeRemoteView(String uid) {
        LogHelper.info("移除远端视图：" + uid);
        if (audioOnlyUserIds.contains(uid)) {
            audioOnlyUserIds.remove(uid);
        }
        if (reAddUserIds.contains(uid)) {
            reAddUserIds.remove(uid);
        }
        if (remoteCanvases.containsKey(uid)) {
            remoteCanvases.remove(uid);
        }
        getRenderViewManager().removeVideoView(uid);
    }

    private void configureAudio() {
        CallHelper.setAudioUpload(true);
        CallHelper.setVideoUpload(true);
    }

    private String getSelfUserId() {
        return getApp().getCurrentUser().uniqueid;
    }

    /**
     * Redraws the tile with video hidden, reusing the stored canvas and showing the user id as the
     * name.
     */
    private void restoreRemoteView(String uId) {
        JCMediaDeviceVideoCanvas videoCanvas = remoteCanvases.get(uId);
        addRemoteView(uId, uId, false, videoCanvas);
    }

    /**
     * Reconciles the UI with the channel; called on startup and for join, leave and
     * property-change events.
     */
    private void refreshParticipants() {
        JCMediaChannel channel = JcCallManager.getInstance().mediaChannel;
        List<JCMediaChannelParticipant> participants = null;
        boolean connected = false;
        if (JcCallManager.getInstance().isClientCreated()) {
            // Only channel state 2 counts as connected here; participants stays null otherwise and
            // is read only inside the connected branch.
            connected = JcCallManager.getInstance().mediaChannel.getState() == 2;
            participants = channel.getParticipants();
        }
        if (connected) {
            // Starts local rendering when upload is on and no canvas exists, and stops it when
            // upload is off but a canvas remains; no change leaves both alone.
            if (channel.getUploadLocalVideo() && localCanvas == null) {
                localCanvas = channel.getSelfParticipant().startVideo(prefs.getIntOr("RenderMode", 0), 0);
                startLocalVideo();
            } else if (!channel.getUploadLocalVideo() && localCanvas != null) {
                channel.getSelfParticipant().stopVideo();
                resetCameraButton();
                localCanvas = null;
            }

            // Collects the ids of every remote participant so that users who have left can be
            // found in the loop below.
            List<String> temp = new ArrayList<>();//储存当前房间所有人的id
            // 显示room成员
            for (JCMediaChannelParticipant p : participants) {
                if (TextUtils.equals(p.getUserId(), JcCallManager.getInstance().client.getUserId())) {
                    continue;
                }
                String userID = p.getUserId();
                String deviceName = p.getDisplayName();
                JCMediaDeviceVideoCanvas remoteCanvas = remoteCanvases.get(userID);
                // A user whose entry holds null also reaches startVideo here, so an audio-only
                // user who now has video gets a canvas and addAndReplaceVideoView swaps out the
                // placeholder.
                if (p.isVideo()) {
                    if (remoteCanvas == null) {
                        remoteCanvas = p.startVideo(prefs.getIntOr("RenderMode", 0), 3);
                        addRemoteView(userID, deviceName, true, remoteCanvas);
                        // Keeps the participant on the canvas so the removal loop can stop its
                        // video without looking it up again.
                        remoteCanvas.customData = p;
                    }
                } else {
                    // containsKey makes sure an audio-only user is added only once across
                    // refreshes.
                    if (!remoteCanvases.containsKey(userID)) {
                        audioOnlyUserIds.add(userID);
                        addRemoteView(userID, userID, false, null);
                        reAddUserIds.add(userID);
                    }
                }
                temp.add(userID);
            }
            ((VideoRoomPresenter2) mAction).onRoomMemberCountChanged(temp.size());

            // 遍历副本，因为移除视图会修改remoteCanvases
            for (String u : new ArrayList<>(remoteCanvases.keySet())) {
                // Departed users with a real canvas have their video stopped first; audio-only
                // ones have a null canvas and are only removed.
                if (!temp.contains(u)) {
                    JCMediaDeviceVideoCanvas remoteCanvas = remoteCanvases.get(u);
                    if (remoteCanvas != null) {
                        ((JCMediaChannelParticipant) remoteCanvas.customData).stopVideo();
                    }
                    removeRemoteView(u);
                }
            }

        } else {
            // Channel not connected: reset the camera button if local video was on, then close the
            // screen.
            if (localCanvas != null) {
                resetCameraButton();
                localCanvas = null;
            }
            finish();
        }

        // Example: local video starts on the first refresh and a remote user joins on the second;
        // the second call enables controls and starts the clock, and later calls skip because
        // callStarted is set.
        if (localVideoStarted && remoteVideoAdded) {
            enableToOperate();
            if (!callStarted) {
                callStarted = true;
                startCountingTime();
            }
        }
    }

    private void resetCameraButton() {
        cameraCheckBox.setChecked(false);
        cameraCheckBox.setText(R.string.act_video_chat_txt_open_camera);
        setCameraClosed(true);
    }

    /**
     * Falls back to the login name when the device is not found, has an empty role, or the lookup
     * throws.
     */
    private String getDeviceRole() {
        String deviceRole = null;
        try {
            Device currentDevice = AQSHApplication.getInstance().getDeviceByDid(deviceId);
            if (currentDevice == null) {
                LogHelper.info("当前设备信息为空！");
                deviceRole = getApp().getCurrentUser().loginname;
            } else {
                if (TextUtils.isEmpty(currentDevice.role)) {
                    deviceRole = getApp().getCurrentUser().loginname;
                } else {
                    deviceRole = currentDevice.role;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceRole = getApp().getCurrentUser().loginname;
        }
        return deviceRole;
    }

    /**
     * Static so any activity can use it; it does nothing if the window is not yet available.
     */
    public static void keepScreenOn(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            //flag用于在屏幕关闭后保持屏幕打开
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The first call creates the local tile labelled with the device role; later calls only swap
     * in the new surface and mark the camera open again.
     */
    private void startLocalVideo() {
        cameraCheckBox.setChecked(true);
        cameraCheckBox.setText(R.string.act_video_chat_txt_close_camera);
        if (!localVideoStarted) {
            localVideoStarted = true;

            String deviceRole = getDeviceRole();
            getRenderViewManager().setVideoView(true, getSelfUserId(), deviceRole, localCanvas.getVideoView());
        } else {
            getRenderViewManager().replaceSurfaceView(getSelfUserId(), localCanvas.getVideoView());
            setCameraClosed(false);
        }
    }

    public void setCameraClosed(boolean closed) {
        if (closed) {
            getRenderViewManager().closeCamera(getSelfUserId());
        } else {
            getRenderViewManager().openCamera(getSelfUserId());
        }
    }

    /**
     * Example: at 125 seconds m is "2" and s is "5", both padded to give "02:05"; from 100 minutes
     * on, m has three digits and is not padded.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            String m = String.valueOf(elapsedSeconds / 60);
            String s = String.valueOf(elapsedSeconds % 60);
            if (m.length() == 1) {
                m = "0" + m;
            }
            if (s.length() == 1) {
                s = "0" + s;
            }
            String timeText = m + ":" + s;
            callTimeText.setText(timeText);
            // With maxLengthTime 600 the over-time tip shows at 570 seconds (if the tips view is
            // not already visible) and the presenter leaves at 600; a value of 0 or less turns the
            // limit off.
            if (maxLengthTime > 0) {
                if (elapsedSeconds >= maxLengthTime) {
                    mAction.intendToLeave();
                } else if (elapsedSeconds >= maxLengthTime - 30 && (waitingTipsView.getVisibility() != View.VISIBLE)) {
                    waitingTipsView.setText(R.string.over_time_tip);
                    waitingTipsView.setVisibility(View.VISIBLE);
                }
            }

            // onDestroy nulls timerHandler, so this check ends the loop after the activity is
            // gone.
            if (timerHandler != null) {
                countTingLoop();
            }
        }
    };

    /**
     * Shows the connected text at once, hides it after 3 seconds, and schedules the first tick one
     * second later.
     */
    public void startCountingTime() {
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingTipsView != null) {
                    waitingTipsView.setText(R.string.act_video_chat_txt_connected);
                }
            }
        });
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingTipsView != null) {
                    waitingTipsView.setVisibility(View.INVISIBLE);
                }
            }
        }, 3000);
        countTingLoop();
    }

    private void countTingLoop() {
        timerHandler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Runs once; the checkbox states it sets are display defaults only, since setChecked does not
     * fire the click listeners that call the presenter.
     */
    public void enableToOperate() {
        if (!controlsEnabled) {
            controlsEnabled = true;

            cameraCheckBox.setEnabled(true);
            cameraCheckBox.setChecked(true);

            muteCheckBox.setEnabled(true);
            muteCheckBox.setChecked(false);

            handsFreeCheckBox.setEnabled(true);
            handsFreeCheckBox.setChecked(true);

            menuSwitch.setEnabled(true);
        }
    }

    /**
     * Can be called from any thread; null or empty messages are ignored, and others show as a
     * centered custom long toast.
     */
    @Override
    public void showMsg(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(msg)) {
                    Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                    LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.act_video_chat_toast_view, null);
                    TextView top = (TextView) linearLayout.findViewById(R.id.act_video_chat_toast_view_tv_msg);
                    top.setText(msg);
                    toast.setView(linearLayout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * The timer is stopped first so no later tick touches views or the presenter, then upload is
     * switched back on, the talking flag is cleared, the channel is left and logs are uploaded.
     */
    @Override
    protected void onDestroy() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler = null;
        }
        configureAudio();
        VideoConfig.getInstance().setOnTalking(false, "");
        CallHelper.leaveChannel();
        CallHelper.uploadLogs(getApp().getCurrentUser());
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(JcEvent event) {
        LogHelper.info("jcevent:" + event.getType());
        // Join and property changes both re-run the full sync instead of patching single tiles.
        if (event.getType() == JcEvent.EventType.CONFERENCE_PARTP_JOIN
                || event.getType() == JcEvent.EventType.CONFERENCE_PROP_CHANGE) {
            refreshParticipants();
        } else if (event.getType() == JcEvent.EventType.CONFERENCE_PARTP_LEAVE) {
            LogHelper.info("有人离开");
            refreshParticipants();
        } else if (event.getType() == JcEvent.EventType.CONFERENCE_LEAVE) {
            LogHelper.info("有人结束");
            finish();
        } else if (event.getType() == JcEvent.EventType.CONFERENCE_PARTP_UPDATE) { // 其他人状态发生改变
            // Updates are ignored before the call starts and for users with no tile yet;
            // refreshParticipants handles those.
            if (callStarted) {
                if (remoteCanvases.containsKey(event.userId)) {
                    if (event.videoOpened) {
                        //开视频
                        if (audioOnlyUserIds.contains(event.userId)) {
                            String userID = event.userId;
                            if (reAddUserIds.contains(userID)) { // 如果在之前部分缺省视频窗口的地方呈现，则进行重新添加
                                // 销毁掉原来的视图并移除出相关列表
                                removeRemoteView(event.userId);
                                LogHelper.info("移除后重新添加：" + event.userId);
                                refreshParticipants();
                            } else {
                                // 从列表中移除即可
                                audioOnlyUserIds.remove(userID);
                                // 视频添加
                                addRemoteView(userID, userID, true, remoteCanvases.get(userID));
                            }
                        }
                    } else {
                        //关视频
                        if (!audioOnlyUserIds.contains(event.userId)) {
                            // Turning video off marks the user audio-only once, so repeated off
                            // events do not redraw the tile.
                            audioOnlyUserIds.add(event.userId);
                            //只播放音频
                            restoreRemoteView(event.userId);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void registerJcEvent() {
        // Paired with unRegisterJcEvent, which unregisters and decrements the same counter, so the
        // two calls must stay balanced.
        EventBus.getDefault().register(this);
        AQSHApplication.appFlavor++;
    }

    @Override
    protected void unRegisterJcEvent() {
        EventBus.getDefault().unregister(this);
        AQSHApplication.appFlavor--;
    }
}
