/*
 * Runs a one-to-one video call screen over a Juphoon media channel. It keeps the screen on, wires
 * the buttons in initViews, and redraws the local and remote video whenever conference events
 * arrive through EventBus. updateVideoState is the central step: it reads the channel state and
 * participants, starts or stops the two canvases, and hands their views to a SingleVideoManager.
 * Once both views have been added, it marks the call connected, shows the controls and starts a
 * one-second call timer on the shared Handler. onDestroy restores audio, stops the timer and
 * leaves the channel.
 */
package com.lanlerio.aqsh.ui.fun.videojh.jf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.github.mzule.activityrouter.annotation.Router;
import com.juphoon.cloud.JCMediaChannel;
import com.juphoon.cloud.JCMediaChannelParticipant;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.justalk.cloud.zmf.ZmfAudio;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.view.CallView;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.jcutils.SingleVideoManager;
import com.lanlerio.jccall.videochat.VideoRoomPresenter;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Router("video_jh/jfzx")
public class VideoJhZXActivity extends VideoChatBaseActivity<VideoRoomPresenter> implements CallView {
    /**
     * Seconds shown by the call timer; timerTask only increments it, and nothing here resets it.
     */
    private int elapsedSeconds = 0;

    /**
     * True only when the activity was started with the dial intent action, which initViews checks;
     * it marks this side as the caller.
     */
    private boolean isDialing = false;

    private JCMediaDeviceVideoCanvas localVideoCanvas;

    private JCMediaDeviceVideoCanvas remoteVideoCanvas;

    private View videoContainer;

    private TextView callTimeView;

    private ImageView rotateButton;

    private ImageView closeAudioButton;

    private TextView waitingTips;

    private IVideoViewManager renderViewManager;

    private ImageView hangupButton;

    /**
     * Set on the first setupLocalVideo call and never cleared here, so later calls swap the
     * surface instead of registering it again.
     */
    private boolean localViewAdded;

    /**
     * Set on the first addRemoteVideo call and never cleared here; together with localViewAdded it
     * decides when the call counts as connected.
     */
    private boolean remoteViewAdded;

    /**
     * Guards the one-time work done on connection (stop ringing, start timer, reset upload
     * options) and is reported by isConnected.
     */
    private boolean callConnected;

    /**
     * Index into rotations for the remote video's current angle.
     */
    private int rotateIndex;

    private PreferenceStore settings;

    /**
     * User id of the remote participant whose video is shown; a different id in a later update
     * restarts the remote video.
     */
    private String currentUserId;

    private Handler handler = new Handler();

    /**
     * Toggled by the audio button; when true, resumeAudioOutput restarts output.
     */
    private boolean audioClosed;

    private AppCompatCheckBox menuSwitch;


    /**
     * Wall-clock millis of the first enableToOperate call, 0 until then; finish passes it to
     * saveJhRecord.
     */
    private long startTime;

    /**
     * Angles in degrees cycled by the rotate button.
     */
    private int[] rotations = {0, 90, 180, 270};

    /**
     * Re-posts itself every second, so the timer runs until stopCountTimer removes it.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // For example, 125 seconds gives mins "2" and secs "5", which are padded to "02:05".
            // From 100 minutes on, the minutes show three digits.
            String mins = String.valueOf(elapsedSeconds / 60);
            String secs = String.valueOf(elapsedSeconds % 60);
            if (mins.length() == 1) {
                mins = "0" + mins;
            }
            if (secs.length() == 1) {
                secs = "0" + secs;
            }
            String time = mins + ":" + secs;
            if (callTimeView != null) {
                callTimeView.setVisibility(View.VISIBLE);
                callTimeView.setText(time);
            }
            if (handler != null) {
                // Re-posting after each tick keeps the one-second loop going.
                countTingLoop();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_jh_ry;
    }

    /**
     * Turns off the audio and video upload that initViews switched on; it runs once, when the call
     * first connects.
     */
    private void resetMediaOptions() {
        CallHelper.setAudioUpload(false);
        CallHelper.setVideoUpload(false);
    }

    /**
     * On the first call, registers the local surface with the manager under the user's login name.
     * After that, it replaces the surface and calls setCameraOpen(false), which opens the camera,
     * because the flag means close.
     */
    private void setupLocalVideo() {
        if (!localViewAdded) {
            localViewAdded = true;
            String nickname = getApp().getCurrentUser().loginname;
            getRenderViewManager().setVideoView(true, getLocalUid(),
                    nickname, localVideoCanvas.getVideoView());
        } else {
            ((SingleVideoManager) getRenderViewManager()).replaceSurfaceView(getLocalUid(), localVideoCanvas.getVideoView());
            // Reopens the camera after closeCamera2 closed it when local upload stopped.
            setCameraOpen(false);
        }
    }

    private void clearRemoteView() {
    }

    /**
     * Every hang-up path (button, participant leaving, phone state change, onHangUp) only leaves
     * the channel here.
     */
    private void hangUp() {
        CallHelper.leaveChannel();
    }

    private void resumeAudioOutput() {
        if (audioClosed) {
            // Restarts output on the voice-call stream only if the audio button had stopped all
            // output.
            ZmfAudio.outputStart("STREAM_VOICE_CALL", 0, 0);
        }
    }

    /**
     * Only the first call reaches the manager. Later calls do nothing even if updateVideoState has
     * created a new remote canvas.
     */
    private void addRemoteVideo(String devId, String nickname, boolean isAdd) {
        if (!remoteViewAdded) {
            remoteViewAdded = true;
            getRenderViewManager().addAndReplaceVideoView(false, devId, nickname, remoteVideoCanvas.getVideoView()
                    , isAdd);
            getRenderViewManager().hideBabyInfo();
        }
    }

    private void closeCamera2() {
        // Passing true closes the camera for the local uid.
        setCameraOpen(true);
    }

    private String getLocalUid() {
        // The local video is keyed by uniqueid, while its label uses loginname.
        return getApp().getCurrentUser().uniqueid;
    }

    /**
     * Static and only needs an Activity, so any screen can reuse it.
     */
    public static void keepScreenOn(Activity ctx) {
        Window window = ctx.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void countTingLoop() {
        handler.postDelayed(timerTask, 1000);
    }

    private void stopCountTimer() {
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
    }

    /**
     * A participant joining or a property change recomputes the video state. A participant leaving
     * shows the reject toast and hangs up. When the conference itself is left, the presenter is
     * told to leave.
     */
    @Subscribe
    public void onEvent(JcEvent event) {
        LogHelper.info("jcevent:" + event.getType());
        if (event.getType() == JcEvent.EventType.CONFERENCE_PARTP_JOIN
                || event.getType() == JcEvent.EventType.CONFERENCE_PROP_CHANGE) {
            updateVideoState();
        } else if (event.getType() == JcEvent.EventType.CONFERENCE_PARTP_LEAVE) {
            LogHelper.info("有人离开");
            showShortToast(R.string.act_video_chat_txt_reject);
            hangUp();
        } else if (event.getType() == JcEvent.EventType.CONFERENCE_LEAVE) {
            LogHelper.info("有人结束");
            // If the call never connected, the presenter first reports room number 0 to the
            // server.
            if (!callConnected) {
                mAction.notifyServerRoomNum(0);
            }
            mAction.intendToLeave();
        }
    }

    private void updateVideoState() {
        JCMediaChannel mediaChannel = JcCallManager.getInstance().mediaChannel;
        List<JCMediaChannelParticipant> participants = null;
        boolean enabled = false;
        // Without a created client, enabled stays false and participants stays null; the
        // participant loop only runs when enabled is true, so the null list is never iterated.
        if (JcCallManager.getInstance().isClientCreated()) {
            // Only a channel state of 2 is treated as usable here.
            enabled = JcCallManager.getInstance().mediaChannel.getState() == 2;
            participants = mediaChannel.getParticipants();
        }
        if (enabled) {
            boolean isUpload = mediaChannel.getUploadLocalVideo();
            LogHelper.info("是否有视频流：" + isUpload);
            // Local video starts only while uploading and when no canvas exists yet; the render
            // mode comes from the "RenderMode" preference, defaulting to 0.
            if (isUpload && localVideoCanvas == null) {
                localVideoCanvas = mediaChannel.getSelfParticipant()
                        .startVideo(settings.getIntOr("RenderMode", 0), 0);
                setupLocalVideo();
            } else if (!mediaChannel.getUploadLocalVideo() && localVideoCanvas != null) {
                mediaChannel.getSelfParticipant().stopVideo();
                closeCamera2();
                localVideoCanvas = null;
            }
            // first participant other than ourselves
            JCMediaChannelParticipant p = null;
            for (JCMediaChannelParticipant tmp : participants) {
                if (!TextUtils.equals(tmp.getUserId(), JcCallManager.getInstance().client.getUserId())) {
                    p = tmp;
                    break;
                }
            }
            if (p != null && p.isVideo()) {
                // Remote video restarts when no canvas exists or when the first other participant
                // has changed.
                if (remoteVideoCanvas == null || !TextUtils.equals(p.getUserId(), currentUserId)) {
                    remoteVideoCanvas = p.startVideo(settings.getIntOr("RenderMode", 0), 3);
                    final Device baby = getApp().getCurrentDevice();
                    // The remote view is labelled with the current device's did and nickname, not
                    // the participant's.
                    addRemoteVideo(baby.did, baby.nickname, true);
                    // The participant is kept on the canvas so the else branch can later stop its
                    // video.
                    remoteVideoCanvas.customData = p;
                    currentUserId = p.getUserId();
                }
            } else {
                if (remoteVideoCanvas != null) {
                    ((JCMediaChannelParticipant) remoteVideoCanvas.customData).stopVideo();
                    clearRemoteView();
                    remoteVideoCanvas = null;
                    currentUserId = null;
                }
            }
        } else {
            // When the channel is not usable, both canvases are dropped without calling stopVideo
            // on any participant.
            if (localVideoCanvas != null) {
                closeCamera2();
                localVideoCanvas = null;
            }
            if (remoteVideoCanvas != null) {
                clearRemoteView();
                remoteVideoCanvas = null;
            }
        }
        // Both flags stay true once set, so enableToOperate runs on every later update, while
        // callConnected limits the connection work to one run.
        if (localViewAdded && remoteViewAdded) {
            enableToOperate();
            if (!callConnected) {
                callConnected = true;
                // The caller stops the ringing sound that initViews started.
                if (isDialing) {
                    //主动拨打电话的一方
                    MediaUtils.getInstance().stopAll();
                }
                //启动计时器
                startCountTime();
                resetMediaOptions();
            }
        }
    }

    /**
     * Posts to the Handler: hide the time view, switch the tips to the connected text, and hide
     * the tips after 3 seconds. The first tick, one second later, makes the time view visible with
     * "00:01".
     */
    private void startCountTime() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("显示计时");
                if (callTimeView != null) {
                    callTimeView.setVisibility(View.INVISIBLE);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("已接通");
                if (waitingTips != null) {
                    waitingTips.setText(R.string.video_chat_txt_connected_tips);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingTips != null) {
                    waitingTips.setVisibility(View.INVISIBLE);
                }
            }
        }, 3 * 1000);
        countTingLoop();
    }

    /**
     * 打开或关闭摄像头
     *
     * @param isClose
     */
    public void setCameraOpen(boolean isClose) {
        // The parameter means close: true closes the camera, false opens it.
        if (isClose) {
            getRenderViewManager().closeCamera(getLocalUid());
        } else {
            getRenderViewManager().openCamera(getLocalUid());
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera() {
        sendCmdToSwitchCamera();
    }

    @Override
    protected void unRegisterJcEvent() {
        EventBus.getDefault().unregister(this);
        // Paired with the increment in registerJcEvent, so the application-wide counter returns to
        // its earlier value after unregistering.
        AQSHApplication.appFlavor--;
    }

    @Override
    protected void registerJcEvent() {
        EventBus.getDefault().register(this);
        AQSHApplication.appFlavor++;
    }

    @Override
    public VideoRoomPresenter getAction() {
        // Builds a new presenter bound to this view on each call.
        return new VideoRoomPresenter(this);
    }

    @Override
    public boolean isConnected() {
        return callConnected;
    }

    public void enableToOperate() {
        // Only the first call records the start time, so repeated updates keep the original value.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // The camera switch menu is shown and enabled only for devices with multiple units.
        if (DeviceStatusUtils.hasMultipleUnits(getApp().getCurrentDevice())) {
            menuSwitch.setVisibility(View.VISIBLE);
            menuSwitch.setEnabled(true);
        }
        videoContainer.setVisibility(View.VISIBLE);
        closeAudioButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHangUp() {
        hangUp();
    }

    @Override
    public void finish() {
        // Saves the record before finishing; startTime is 0 if the call never became operable.
        saveJhRecord(startTime);
        super.finish();
    }

    @Override
    public IVideoViewManager getRenderViewManager() {
        return this.renderViewManager;
    }

    @Override
    protected void initViews() {
        super.initViews();

        //默认开启音频和视频的上传功能。
        CallHelper.setAudioUpload(true);
        CallHelper.setVideoUpload(true);

        settings = PreferenceStore.getInstance(AQSHApplication.getInstance());
        Intent intent = getIntent();
        String action = intent.getAction();
        if ("lanlerio.act.action.Dial".equals(action)) {
            isDialing = true;
        }
        videoContainer = findViewById(R.id.video_chat_act_single_video_container);
        menuSwitch = (AppCompatCheckBox) findViewById(R.id.menu_switch);
        closeAudioButton = (ImageView) findViewById(R.id.act_video_jh_close_audio);
        rotateButton = (ImageView) findViewById(R.id.iv_video_jh_rote);
        callTimeView = (TextView) findViewById(R.id.call_time_tips);
        hangupButton = (ImageView) findViewById(R.id.act_video_chat_iv_hangup);
        waitingTips = (TextView) findViewById(R.id.call_waiting_tips);
        ViewGroup container = (ViewGroup) findViewById(R.id.act_video_single_chat_root_view);
        // The casts to SingleVideoManager elsewhere in this class rely on this concrete type.
        renderViewManager = new SingleVideoManager();
        renderViewManager.init(this, container, getApp().getCurrentUser());

        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.info("点击挂断");
                hangUp();
            }
        });
        menuSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
        closeAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping all output mutes playback; turning it back on goes through
                // resumeAudioOutput before the flag is cleared.
                if (!audioClosed) {
                    LogHelper.info("关闭声音");
                    ZmfAudio.outputStopAll();
                    audioClosed = true;
                } else {
                    LogHelper.info("打开声音");
                    resumeAudioOutput();
                    audioClosed = false;
                }
                updateColseAudioSrc(audioClosed, closeAudioButton);
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remoteVideoCanvas != null) {
                    // The angle cycles 0 → 90 → 180 → 270 → 0, and only while a remote canvas
                    // exists.
                    if (rotateIndex < rotations.length - 1) {
                        rotateIndex++;
                    } else {
                        rotateIndex = 0;
                    }
                    remoteVideoCanvas.rotate(rotations[rotateIndex]);
                }
            }
        });
        if (isDialing) {
            //主动拨打电话的一方
            MediaUtils.getInstance().playCallSound();
        }
        // The first update picks up participants already in the channel before any event arrives.
        updateVideoState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepScreenOn(this);

        // isDialing is set only in initViews, so this branch runs only if initViews has already
        // run.
        if (isDialing) {
            getIntent().getStringExtra("lanlerio.io.RoomId");
            if (mAction != null) {
                // Only the caller starts the presenter's answer-check timer.
                mAction.setTimerCheckAnswer();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // 恢复音频播放
        resumeAudioOutput();
        // 取消定时器
        stopCountTimer();

        VideoConfig.getInstance().setOnTalking(false, "");
        // 离开房间
        CallHelper.leaveChannel();
        super.onDestroy();
        if (getRenderViewManager() != null) {
            ((SingleVideoManager) getRenderViewManager()).clearContainers();
        }
    }

    @Override
    protected void initRongYunSDK() {

    }

    /**
     * The back key is ignored, so the screen is left only through hang-up paths.
     */
    @Override
    public void onBackPressed() {
        //取消back键
    }

    @Override
    public void showMsg(final String msg) {
        // Runs on the UI thread, so it can be called from any thread. Empty or null messages are
        // skipped, and others show as a centered custom-layout toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(msg)) {
                    Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                    LinearLayout toastView = (LinearLayout) LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.act_video_chat_toast_view, null);
                    TextView txtMsg = (TextView) toastView.findViewById(R.id.act_video_chat_toast_view_tv_msg);
                    txtMsg.setText(msg);
                    toast.setView(toastView);
                    // 居中显示
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onPhoneStateChange(int state) {
        // Any phone state change hangs up the video call.
        LogHelper.info("手机状态改变：手机正在拨打或者接听电话");
        hangUp();
    }
}
