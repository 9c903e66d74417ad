package com.lanlerio.aqsh.ui.fun.videojh.jf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.github.mzule.activityrouter.annotation.Router;
import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.videochat.VideoChatPresenter;
import com.lanlerio.jccall.view.VideoChatView;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Video call screen routed at "video_jh/jfiot". It shows the other party's video and ends the call
 * after the configured number of minutes.
 */
@Router("video_jh/jfiot")
public class VideoJhIOTActivity extends VideoChatBaseActivity<VideoChatPresenter> implements VideoChatView {
    private FrameLayout localVideoLayout;
    private FrameLayout remoteVideoLayout;
    private ImageView hangUpButton;
    private AppCompatCheckBox menuSwitch;
    private ImageView closeAudioButton;
    private ImageView rotateButton;
    private JCMediaDeviceVideoCanvas selfVideoCanvas;
    private JCMediaDeviceVideoCanvas otherVideoCanvas;
    private boolean audioMuted;
    private TextView babyNameView;
    private View infoContainer;
    private ImageView avatar;
    private ImageView localAvatarView;
    private ImageView remoteAvatarView;

    private TextView localNameView;
    private TextView remoteNameView;
    private View localHeadGroup;
    private View remoteHeadGroup;
    private boolean hangUpByUser;
    private boolean isDialIntent;
    private long startTime;
    private int rotationIndex;
    private TextView callTimeTips;
    private TextView waitingTips;
    private JCCallItem callItem;
    private JCCallItem lastCallItem = null;
    private Timer timer;
    private int overTimeSeconds = 5 * 60;
    private int[] rotationAngles = {0, 90, 180, 270};
    private boolean callConnected = false;
    private boolean videoSwapped;


    @Override
    public int getLayoutId() {
        return R.layout.activity_video_jh_jc;
    }


    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // This action marks an outgoing dial, which plays the call sound and starts the answer
        // check.
        if ("lanlerio.act.action.Dial".equals(intent.getAction())) {
            isDialIntent = true;
        }

        // The stored interval is in minutes. For example, 5 gives 300 seconds. This replaces the 5
        // * 60 default.
        overTimeSeconds = AppUtils.getJfInterval(PreferenceStore.getInstance(getContext())) * 60;

        menuSwitch = (AppCompatCheckBox) findViewById(R.id.menu_switch);
        closeAudioButton = (ImageView) findViewById(R.id.act_video_jh_close_audio);
        rotateButton = (ImageView) findViewById(R.id.iv_video_jh_rote);
        callTimeTips = (TextView) findViewById(R.id.call_time_tips);
        hangUpButton = (ImageView) findViewById(R.id.act_video_chat_iv_hangup);
        waitingTips = (TextView) findViewById(R.id.call_waiting_tips);

        babyNameView = (TextView) findViewById(R.id.video_chat_act_single_chat_tv_baby_name);
        infoContainer = findViewById(R.id.video_chat_act_single_chat_info_container);
        avatar = (ImageView) findViewById(R.id.video_chat_act_single_chat_iv_ic_head);
        localAvatarView = (ImageView) findViewById(R.id.local_iv_head_portrait);
        remoteAvatarView = (ImageView) findViewById(R.id.remote_iv_head_portrait);

        localNameView = (TextView) findViewById(R.id.local_tv_user_name);
        remoteNameView = (TextView) findViewById(R.id.remote_tv_user_name);
        localHeadGroup = findViewById(R.id.local_head_group);
        remoteHeadGroup = findViewById(R.id.remote_head_group);

        localVideoLayout = (FrameLayout) findViewById(R.id.flLocalVideo);
        remoteVideoLayout = (FrameLayout) findViewById(R.id.flRemoteVideo);

        hangUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.info("点击挂断");

                hangUpByUser = true;
                hangUp();
            }
        });
        menuSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });
        closeAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioMuted = !audioMuted;
                setSpeakerMute(false);

                updateColseAudioSrc(audioMuted, closeAudioButton);
            }
        });

        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherVideoCanvas != null) {

                    // Cycles the index 0 → 1 → 2 → 3 → 0, which rotates the remote view through 0,
                    // 90, 180 and 270 degrees.
                    if (rotationIndex < rotationAngles.length - 1) {
                        rotationIndex++;
                    } else {
                        rotationIndex = 0;
                    }
                    otherVideoCanvas.rotate(rotationAngles[rotationIndex]);
                }
            }
        });

        if (isDialIntent) {
            MediaUtils.getInstance().playCallSound();
        }

        refreshCallState();
    }


    @Override
    public void onBackPressed() {
        hangUp();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Passing true here can unmute the speaker but never mutes it.
        setSpeakerMute(true);

        cancelTimer();

        super.onDestroy();

        // Each canvas is released only when its stream is no longer being uploaded.
        if (callItem != null) {
            if (selfVideoCanvas != null && !callItem.getUploadVideoStreamSelf()) {
                callItem.stopSelfVideo();
                selfVideoCanvas = null;
            }

            if (otherVideoCanvas != null && !callItem.getUploadVideoStreamOther()) {
                callItem.stopOtherVideo();
                otherVideoCanvas = null;
            }
        }

        localVideoLayout.removeAllViews();
        remoteVideoLayout.removeAllViews();
    }

    private void startCallTimer() {
        // Cancelling any running timer keeps a single one ticking.
        if (timer != null) {
            cancelTimer();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs off the UI thread, so view updates are posted to callTimeTips.
                // Ticks start at once and repeat every 1000 ms.
                callTimeTips.post(new Runnable() {
                    @Override
                    public void run() {
                        int callNum = JcCallManager.getInstance().call.getCallItems().size();
                        JCCallItem callItem = CallHelper.getActiveCallItem();
                        if (callItem != null) {
                            String callStateText = CallHelper.getCallStateText(callItem);
                            callTimeTips.setText(callStateText);

                            // Seconds elapsed since talking began, with the begin time treated as
                            // epoch seconds. With a 300 s limit, the warning appears at 270 s and
                            // the call ends at 300 s.
                            long second = (System.currentTimeMillis() / 1000) - callItem.getTalkingBeginTime();
                            if (second >= overTimeSeconds) {
                                // Marking the hang-up as the user's makes CALL_REMOVE leave the
                                // screen instead of reporting a call result.
                                hangUpByUser = true;
                                hangUp();
                            } else if (second >= (overTimeSeconds - 30) && waitingTips.getVisibility() == View.GONE) {
                                waitingTips.setText(R.string.over_time_tip);
                                waitingTips.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * With an active call, the call is terminated and leaving waits for CALL_REMOVE. Without one,
     * the screen leaves at once.
     */
    private void hangUp() {
        JCCallItem callItem = JcCallManager.getInstance().call.getActiveCallItem();
        if (callItem != null) {
            JcCallManager.getInstance().call.term(callItem,
                    0, "term");
        } else {
            mAction.intendToLeave();
        }
    }

    /**
     * Runs from initViews and on every CALL_UPDATE event. When no call items exist, callItem keeps
     * its previous value.
     */
    private void refreshCallState() {

        PreferenceStore store = PreferenceStore.getInstance(VideoJhIOTActivity.this);
        int callNum = 0;
        boolean isVideoCall = false;
        if (JcCallManager.getInstance().isClientCreated()) {
            callNum = JcCallManager.getInstance().call.getCallItems().size();
            LogHelper.info("callNum = " + callNum);
            if (callNum > 0) {
                callItem = JcCallManager.getInstance().call.getActiveCallItem();
                isVideoCall = callItem.getVideo();
            }
        }

        // Canvases belong to the previous call item, so they are dropped when the active item
        // changes. The other party's video sits in localVideoLayout unless videoSwapped is set.
        if (lastCallItem != callItem) {
            //媒体相关Item的变化
            if (selfVideoCanvas != null) {
                if (!callConnected || videoSwapped) {
                    localVideoLayout.removeAllViews();
                } else {
                    remoteVideoLayout.removeAllViews();
                }
                selfVideoCanvas = null;
            }

            if (otherVideoCanvas != null) {
                if (!videoSwapped) {
                    localVideoLayout.removeAllViews();
                } else {
                    remoteVideoLayout.removeAllViews();
                }
                otherVideoCanvas = null;
            }

            lastCallItem = callItem;
        }

        // Video is attached or detached only in state 3 of a video call. isVideoCall is true only
        // when a call item exists, so callItem is non-null here.
        if (isVideoCall && callItem.getState() == 3) {
            if (otherVideoCanvas == null && callItem.getUploadVideoStreamOther()) {
                // callConnected is set on the first remote video, and nothing here clears it. The
                // remote video is attached again each time it resumes or the call item changes.
                showOtherVideo(localVideoLayout, store, false);

                callConnected = true;
            } else if (otherVideoCanvas != null && !callItem.getUploadVideoStreamOther()) {
                //视频Item没有了，移除存在的渲染媒体的View
                callItem.stopOtherVideo();
                // Views are removed only if the remote video was actually attached, which happens
                // with callConnected set.
                if (callConnected) {
                    if (!videoSwapped) {
                        localVideoLayout.removeAllViews();
                    } else {
                        remoteVideoLayout.removeAllViews();
                    }
                }
                otherVideoCanvas = null;
            }
        }

        if (callConnected) {
            // startTime is recorded once, at the first connected refresh. It stays 0 if the call
            // never connects, and finish saves it with the record.
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            infoContainer.setVisibility(View.INVISIBLE);
            enableToOperate();
            if (callItem.getUploadVideoStreamSelf()) {
                enableSelfVideoAndMute();
            }
        }

        //状态的改变
        if (callNum == 0 && timer != null) {
            cancelTimer();
            callTimeTips.setText("");
        } else if (callNum > 0 && timer == null && callConnected) {
            waitingTips.setVisibility(View.GONE);
            callTimeTips.setVisibility(View.VISIBLE);
            // Stops the dial sound started in initViews, now that the call is connected.
            if (isDialIntent) {
                MediaUtils.getInstance().stopAll();
            }
            startCallTimer();
        }
    }

    private void showOtherVideo(FrameLayout localVideoLayout, PreferenceStore store, boolean removeLocalViews) {
        LogHelper.info("添加远程视频");
        otherVideoCanvas = callItem.startOtherVideo(
                store.getIntOr("RenderMode", 1)
        );
        // Android rejects adding a view that still has a parent, so a canvas view left in an
        // earlier container is detached first.
        if (otherVideoCanvas.getVideoView().getParent() != null) {
            LogHelper.info("有父容器");
            ((ViewGroup) otherVideoCanvas.getVideoView().getParent()).removeAllViews();
        }
        if (removeLocalViews) {
            localVideoLayout.removeAllViews();
        }

        // The parameter shadows the localVideoLayout field, so this compares the target container
        // with the remoteVideoLayout field. Only a remote view placed in that container is raised
        // above other surfaces; in every other case it stays below.
        if (remoteVideoLayout == localVideoLayout) {
            LogHelper.info("远端视频位于最顶层");
            otherVideoCanvas.getVideoView().setZOrderOnTop(true);
            otherVideoCanvas.getVideoView().setZOrderMediaOverlay(true);
        } else {
            otherVideoCanvas.getVideoView().setZOrderOnTop(false);
            otherVideoCanvas.getVideoView().setZOrderMediaOverlay(false);
        }
        localVideoLayout.addView(otherVideoCanvas.getVideoView());
    }

    /**
     * 开/关音频
     */
    private void setSpeakerMute(boolean closeForever) {
        // If the speaker is muted, it is always unmuted. Otherwise it is muted only when
        // closeForever is false. With true, this can only restore sound.
        JCCallItem callItem = JcCallManager.getInstance().call.getActiveCallItem();
        if (callItem != null) {
            //true 是静音
            //false 是恢复
            if (callItem.getSpeakerMute()) {
                LogHelper.info("打开声音");
                JcCallManager.getInstance().call.muteSpeaker(callItem, false);
            } else if (!closeForever) {
                LogHelper.info("关闭声音");
                JcCallManager.getInstance().call.muteSpeaker(callItem, true);
            }
        }
    }

    @Subscribe
    public void onEvent(JcEvent event) {
        LogHelper.info("jcevent:" + event.getType());
        // On removal, a user hang-up leaves the screen, and reports room number 0 if the call
        // never connected. Any other removal reports whether the call connected.
        if (event.getType() == JcEvent.EventType.CALL_REMOVE) {
            if (mAction != null) {
                if (hangUpByUser) {
                    mAction.intendToLeave();
                    if (!callConnected) {
                        mAction.notifyServerRoomNum(0);
                    }
                } else {
                    mAction.onCallResult(callConnected);
                }
            }

        } else if (event.getType() == JcEvent.EventType.CALL_UPDATE) {
            // A null hangUpButton means initViews has not run yet, so there are no views to
            // refresh.
            if (hangUpButton == null) {
                return;
            }
            refreshCallState();
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void keepScreenOn(Activity activity) {
        final Window window = activity.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void registerJcEvent() {
        EventBus.getDefault().register(this);
        // appFlavor is incremented on register and decremented on unregister, so the two calls
        // must stay paired.
        ++AQSHApplication.appFlavor;
    }

    @Override
    protected void unRegisterJcEvent() {
        EventBus.getDefault().unregister(this);
        --AQSHApplication.appFlavor;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here. It hangs up, and leaving happens once the call is
        // removed, so onBackPressed is not reached through this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hangUpByUser = true;
            hangUp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepScreenOn(this);

        // isDialIntent is set in initViews, so this branch runs only if initViews has already run
        // by the end of super.onCreate.
        if (isDialIntent) {
            getIntent().getStringExtra("lanlerio.io.RoomId");
            getIntent().getStringExtra("lanlerio.jf.ticket");

            PageLifecycle mAction1 = this.mAction;
            if (mAction1 != null) {
                ((VideoChatPresenter) mAction1).setTimerCheckAnswer();
            }
        }
    }


    @Override
    public ImageView getIvAvatar() {
        return avatar;
    }

    @Override
    public TextView getTvNickName() {
        return babyNameView;
    }

    @Override
    public void showMsg(String msg) {
        // This may be called off the UI thread. A null or empty message shows nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(msg)) {
                    Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                    LinearLayout toastView = (LinearLayout) LayoutInflater.from(getApplicationContext())
                            .inflate(R.layout.act_video_chat_toast_view, null);
                    TextView toastTv = (TextView) toastView.findViewById(R.id.act_video_chat_toast_view_tv_msg);
                    toastTv.setText(msg);
                    toast.setView(toastView);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onPhoneStateChange(int state) {
        LogHelper.info("手机状态改变：手机正在拨打或者接听电话");
        hangUpByUser = true;
        hangUp();
    }


    @Override
    public VideoChatPresenter getAction() {
        return new VideoChatPresenter(this);
    }


    @Override
    public TextView getTvWaitingRoleName() {
        return localNameView;
    }

    @Override
    public TextView getTvRoleName() {
        return remoteNameView;
    }

    @Override
    public ImageView getIvWaitingAvatar() {
        return localAvatarView;
    }

    @Override
    public ImageView getIvSmallAvatar() {
        return remoteAvatarView;
    }

    public void onMuteCall(View view) {
        JCCallItem callItem = JcCallManager.getInstance().call.getActiveCallItem();
        if (callItem != null) {
            JcCallManager.getInstance().call.mute(callItem);
        }
    }


    public void switchCamera() {
        LogHelper.info("切换手表摄像头");
        sendCmdToSwitchCamera();
    }

    /**
     * 使能本地主动功能
     */
    public void enableToOperate() {
        localVideoLayout.setVisibility(View.VISIBLE);
        // The camera switch is shown only for devices with multiple units.
        if (DeviceStatusUtils.hasMultipleUnits(getApp().getCurrentDevice())) {
            menuSwitch.setVisibility(View.VISIBLE);
        }
        closeAudioButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
    }

    public void enableSelfVideoUpload() {
        JCCallItem callItem = JcCallManager.getInstance().call.getActiveCallItem();
        if (callItem != null) {
            JcCallManager.getInstance().call.enableUploadVideoStream(callItem);
        }
    }

    private void enableSelfVideoAndMute() {
        enableSelfVideoUpload();
        onMuteCall(null);
    }

    @Override
    public boolean isAnswered() {
        return callConnected;
    }

    @Override
    public void onNoAnswer() {
        hangUpByUser = true;
        hangUp();
    }

    @Override
    public void finish() {
        saveJhRecord(startTime);

        super.finish();
    }
}
