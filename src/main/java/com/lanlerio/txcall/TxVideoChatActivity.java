/*
 * Runs one video call over the TIoTCoreXP2PBridge room, either as the dialing side (intent action
 * Dial, which rings until answered) or as the receiving side. initViews wires the controls and,
 * when a room key is present, enterRtcRoom registers callback, joins the room and opens the
 * camera. The two sides then exchange the "1000" custom message, and receiving it marks the call
 * answered, swaps the video layout and starts the timer. The timer, callback handlers and buttons
 * share the answered, cameraOpen, showRemoteLarge and muted flags. Hang-up, errors, peer leave and
 * timeout all end in releaseAndLeave, which releases the bridge before the presenter leaves.
 */
package com.lanlerio.txcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.github.mzule.activityrouter.annotation.Router;
import com.tencent.iot.video.link.rtc.RoomKey;
import com.tencent.iot.video.link.rtc.UserInfo;
import com.tencent.iot.video.link.rtc.XP2PCallback;
import com.tencent.iot.video.link.rtc.impl.TIoTCoreXP2PBridge;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.txcall.action.VideoChatPresenter;
import com.lanlerio.txcall.view.CallControlView;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;

import com.lanlerio.aqsh.utils.JsonUtils;

import java.util.Map;

/**
 * 视频通话界面
 */
@Router(value = {"tx/videoChat"})
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class TxVideoChatActivity extends VideoChatBaseActivity<VideoChatPresenter> implements CallControlView {

    private TextView remoteUserName;
    private TextView localUserName;

    private TextView nickNameView;
    /**
     * 挂断
     */
    private ImageView hangupButton;

    /**
     * 外放设置
     */
    private AppCompatCheckBox switchHandsFree;

    /**
     * 静音设置
     */
    private AppCompatCheckBox switchMute;

    /**
     * 视频控制
     */
    private AppCompatCheckBox switchVideoCall;

    /**
     * 通话信息
     */
    private View singleChatInfoContainer;

    /**
     * 通话头像
     */
    private ImageView singleChatAvatar;

    /**
     * 通话计时
     */
    private TextView callTimeTips;

    /**
     * 提示信息
     */
    private TextView waitingTips;

    /**
     * 通话计时
     */
    private int callSeconds = 0;

    // answered is set true only by onCallAnswered and nothing here resets it; dialing is fixed by
    // the intent action in initViews; showRemoteLarge records whether remoteVideoView sits in
    // localVideoContainer and flips on every swap.
    private boolean answered = false, dialing = false, muted, layoutSwitched, showRemoteLarge;

    // Starts true because enterRtcRoom opens the camera; toggleCamera keeps it in step, and
    // swapVideoViews reads it to choose which avatar group to show.
    private volatile boolean cameraOpen = true;
    // Sent to the bridge by toggleHandsFree; it starts true to match the checked hands-free box
    // set by enableToOperate.
    private boolean handsFree = true;
    // haveReadMsg marks that a "1000" still has to be sent once the peer enters the room;
    // haveClickedChangeCamera, once set by toggleCamera, makes later first-frame callbacks restart
    // voice sending after the call is answered.
    private boolean haveReadMsg, haveClickedChangeCamera;

    // startShowVideoTime is stamped in milliseconds when the answering "1000" arrives;
    // videoShowDelay is the gap to the first video frame, e.g. 1700 if the frame arrives 1.7 s
    // later.
    private long startShowVideoTime, videoShowDelay;

    private boolean frontCamera = true;

    // mDeviceId holds the JSON room key read from the intent; rtcUid is the peer's room user id,
    // learned from onUserEnter or from the sender of a custom message.
    private String mDeviceId, rtcUid;
    // Maximum call length in seconds, from the device's VCDCT value in minutes, e.g. 5 gives 300;
    // zero leaves the call unlimited.
    private int timeoutSeconds;
    private FrameLayout localVideoContainer, remoteVideoContainer;

    /**
     * UI显示
     */
    private View localHeadGroup, remoteHeadGroup;
    private ImageView localHeadPortrait, remoteHeadPortrait;
    private TXCloudVideoView remoteVideoView, localVideoView;

    private UserInfo userInfo;

    // Runs the one-second call timer and the delayed tips; onDestroy removes all of its pending
    // posts.
    private Handler timerHandler = new Handler();

    /**
     * 通话计时
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Each run advances callSeconds by one, formats it as mm:ss (65 gives "01:05"), checks
            // the timeout, then reposts itself for one second later.
            callSeconds++;

            String minString = String.valueOf(callSeconds / 60);
            String sString = String.valueOf(callSeconds % 60);

            // Pads only single digits, so minutes past 99 show three digits, e.g. 6000 seconds
            // gives "100:00".
            if (minString.length() == 1) minString = "0" + minString;
            if (sString.length() == 1) sString = "0" + sString;
            String timeString = minString + ":" + sString;

            if (callTimeTips != null) {
                callTimeTips.setVisibility(View.VISIBLE);
                callTimeTips.setText(timeString);
            }

            // With timeoutSeconds 300, seconds 270 to 299 show the over-time tip (set once, while
            // it is not yet visible) and second 300 ends the call through releaseAndLeave.
            if (timeoutSeconds > 0) {
                if (callSeconds >= timeoutSeconds) {
                    releaseAndLeave();
                } else if (callSeconds >= timeoutSeconds - 30) {
                    //超时前30秒，显示提示
                    if (waitingTips.getVisibility() != View.VISIBLE) {
                        waitingTips.setText(R.string.over_time_tip);
                        waitingTips.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Reposting here keeps the loop going; onDestroy stops it by removing pending
            // callbacks.
            if (timerHandler != null) countTingLoop();
        }
    };

    private AppCompatCheckBox mSwitchCamera;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_chat_jc;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        keepScreenOn(this);
        // dialing is set by initViews, so this only acts once that has run; only the dialing side
        // passes the room id and the second extra to the presenter and starts its answer-check
        // timer.
        if (dialing) {
            String roomId = getIntent().getStringExtra("lanlerio.io.RoomId");
            String ticket = getIntent().getStringExtra("lanlerio.jf.ticket");
            PageLifecycle action = mAction;
            if (action != null) {
                ((VideoChatPresenter) action).setRoomId(roomId, ticket);
                mAction.setTimerCheckAnswer();
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // The intent action alone decides the role; any other action, or none, makes this the
        // receiving side.
        if ("lanlerio.act.action.Dial".equals(intent.getAction())) {
            dialing = true;
        }

        mDeviceId = intent.getStringExtra("lanlerio.io.DeviceId");

        mSwitchCamera = (AppCompatCheckBox) findViewById(R.id.menu_switch);

        callTimeTips = (TextView) findViewById(R.id.call_time_tips);

        hangupButton = (ImageView) findViewById(R.id.act_video_chat_iv_hangup);

        switchVideoCall = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_close_camera);

        switchMute = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_mute);

        switchHandsFree = (AppCompatCheckBox) findViewById(R.id.act_video_chat_cb_handsfree);

        waitingTips = (TextView) findViewById(R.id.call_waiting_tips);

        nickNameView = (TextView) findViewById(R.id.video_chat_act_single_chat_tv_baby_name);

        singleChatInfoContainer = findViewById(R.id.video_chat_act_single_chat_info_container);

        singleChatAvatar = (ImageView) findViewById(R.id.video_chat_act_single_chat_iv_ic_head);

        // UI布局
        localHeadPortrait = (ImageView) findViewById(R.id.local_iv_head_portrait);
        remoteHeadPortrait = (ImageView) findViewById(R.id.remote_iv_head_portrait);
        localUserName = (TextView) findViewById(R.id.local_tv_user_name);
        remoteUserName = (TextView) findViewById(R.id.remote_tv_user_name);
        localHeadGroup = findViewById(R.id.local_head_group);
        remoteHeadGroup = findViewById(R.id.remote_head_group);

        localVideoContainer = (FrameLayout) findViewById(R.id.flLocalVideo);
        remoteVideoContainer = (FrameLayout) findViewById(R.id.flRemoteVideo);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Inflated without a parent so each view can later be moved between the two containers by
        // swapVideoViews.
        localVideoView = (TXCloudVideoView) inflater.inflate(R.layout.item_txvideo_camera, null);//本地摄像头渲染区域
        remoteVideoView = (TXCloudVideoView) inflater.inflate(R.layout.item_txvideo_play, null);//远端摄像头渲染区域

        localVideoContainer.addView(localVideoView);
        remoteVideoContainer.addView(remoteVideoView);

        remoteVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swapVideoViews();
            }
        });
        // Setting the listener made the container clickable; taps swap the videos only once the
        // call is answered.
        remoteVideoContainer.setClickable(false);
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.info("点击挂断");
                hangUpCall();
            }
        });
        mSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera2();
            }
        });
        switchVideoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCamera(v, false);
            }
        });
        switchMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMuteCall(v);
            }
        });

        switchHandsFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox up = (AppCompatCheckBox) v;
                if (up.isChecked()) {
                    toggleHandsFree(true);
                } else {
                    toggleHandsFree(false);
                }
            }
        });

        // The dialer plays the ring sound until updateConnectedView stops it; the receiver hides
        // the caller info and sets haveReadMsg so its "1000" is sent again when the peer enters.
        if (dialing) {
            MediaUtils.getInstance().playCallSound();
        } else {
            haveReadMsg = true;
            singleChatInfoContainer.setVisibility(View.INVISIBLE);
        }

        // Without a room key extra no room is joined, so no call events arrive and the screen
        // waits until it is hung up.
        if (!TextUtils.isEmpty(mDeviceId)) {
            enterRtcRoom();
        }

        // Only a device with VCDCT set gets a timeout; otherwise timeoutSeconds stays 0 and the
        // timer never ends the call.
        Device curDevice = getApp().getCurrentDevice();
        if (DeviceStatusUtils.hasVcdctSet(curDevice)) {
            LogHelper.info("device.VCDCT:" + curDevice.VCDCT);
            timeoutSeconds = curDevice.VCDCT * 60;
        }
    }

    @Override
    public VideoChatPresenter getAction() {
        return new VideoChatPresenter(this);
    }

    @Override
    protected void initRongYunSDK() {
        //  空方法，不使用融云sdk
    }

    @Override
    public void refreshState() {
    }

    @Override
    public void onBackPressed() {
        // On the UI thread hangUpCall's runOnUiThread body runs at once, so the server is notified
        // and the bridge released before super.onBackPressed.
        hangUpCall();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the callback both in the field and in the bridge stops room events from
        // reaching views that are being torn down.
        callback = null;
        TIoTCoreXP2PBridge.getInstance().setCallback(null);

        localVideoContainer.removeAllViews();
        remoteVideoContainer.removeAllViews();
        // 停止通话计时
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and ends the call rather than only closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hangUpCall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toggleHandsFree(boolean enable) {
        try {
            // The new value comes from the stored flag, not the checkbox: starting from true, the
            // first click sends false and the next true.
            handsFree = !handsFree;
            TIoTCoreXP2PBridge.getInstance().setHandsFree(handsFree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //静音

    public void onMuteCall(View view) {
        // The checkbox state after the click is the new mute state; muted is also reapplied by the
        // first-frame callback after the camera is reopened.
        boolean on = ((CheckBox) view).isChecked();
        LogHelper.info("dev 静音设置：" + on);
        if (on) {
            muted = true;
        } else {
            muted = false;
        }
        TIoTCoreXP2PBridge.getInstance().setMicMute(muted);
    }

    /**
     * 开启屏幕常亮
     */
    public static void keepScreenOn(Activity context) {
        Window window = context.getWindow();
        // Does nothing when the activity has no window.
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * 关闭视频通话
     */
    private void releaseAndLeave() {
        // 释放rtc实例
        TIoTCoreXP2PBridge.getInstance().release();
        // The bridge is released before the presenter's leave step, so the room is left first on
        // every exit path.
        mAction.intendToLeave();
    }

    private void onCallAnswered() {
        LogHelper.info("dev 设备端接听了电话:" + answered);
        // Making the container clickable lets taps swap the views from now on; since
        // showRemoteLarge starts false, this first swap moves remoteVideoView into
        // localVideoContainer.
        answered = true;
        remoteVideoContainer.setClickable(true);
        swapVideoViews();// 互换布局
        updateConnectedView();
    }

    /**
     * 已接通
     */
    private void updateConnectedView() {
        // Does nothing before answer; once answered it hides caller info, enables the controls,
        // hides the waiting tip and, for the dialer, stops the ring sound.
        if (answered) {
            singleChatInfoContainer.setVisibility(View.INVISIBLE);
            enableToOperate();
            waitingTips.setVisibility(View.GONE);
            callTimeTips.setVisibility(View.VISIBLE);
            if (dialing) {
                MediaUtils.getInstance().stopAll();
            }
        }
    }

    private void swapVideoViews() {
        // layoutSwitched is set here and cleared at the end, so it is true only while this method
        // runs.
        layoutSwitched = true;
        showRemoteLarge = !showRemoteLarge;
        // Both containers are emptied first because a view can only be added while it has no
        // parent.
        localVideoContainer.removeAllViews();
        remoteVideoContainer.removeAllViews();

        //互相调换两路视频的container
        if (showRemoteLarge) {
            localVideoContainer.addView(remoteVideoView);
            remoteVideoContainer.addView(localVideoView);
        } else {
            localVideoContainer.addView(localVideoView);
            remoteVideoContainer.addView(remoteVideoView);
        }

        LogHelper.info("dev startEncodeVideo:" + cameraOpen + ",showRemoteLarge:" + showRemoteLarge);

        // 摄像头关闭时显示对应位置的头像
        if (cameraOpen) {
            localHeadGroup.setVisibility(View.GONE);
            remoteHeadGroup.setVisibility(View.GONE);
        } else {
            if (showRemoteLarge) {
                localHeadGroup.setVisibility(View.GONE);
                remoteHeadGroup.setVisibility(View.VISIBLE);
            } else {
                localHeadGroup.setVisibility(View.VISIBLE);
                remoteHeadGroup.setVisibility(View.GONE);
            }
        }
        if (layoutSwitched) {
            layoutSwitched = false;
        }
        LogHelper.info("变更视频位置---showRemoteLarge:" + showRemoteLarge);
    }


    private void hangUpCall() {
        onDeviceHangUp();
    }

    /**
     * 获取 Roomkey  调用进房API 进入音视频房间
     */
    private void enterRtcRoom() {
        // The room key extra is parsed as JSON into a RoomKey; its user id is kept in userInfo so
        // onUserVideoAvailable can tell the own stream from the peer's.
        RoomKey roomKey = JsonUtils.fromJson(mDeviceId, RoomKey.class);

        userInfo = new UserInfo();
        userInfo.setUserId(roomKey.getUserId());

        // 设置回调
        TIoTCoreXP2PBridge.getInstance().setCallback(callback);

        // The callback is registered before the bridge starts and enters the room, so room events
        // from the start reach it.
        TIoTCoreXP2PBridge.getInstance().startAppWith(this);
        TIoTCoreXP2PBridge.getInstance().enterRoom(roomKey);//进入音视频房间

        // The receiving side announces itself with "1000" at once; the dialer waits for that
        // message from the peer.
        if (!dialing) {
            LogHelper.info("txVideo 接听界面已发送roomKey");
            TIoTCoreXP2PBridge.getInstance().sendMsgToPeer("1000");
        }
        // The preview starts in localVideoView before any answer, matching cameraOpen being true.
        TIoTCoreXP2PBridge.getInstance().openCamera(true, localVideoView);
    }

    /**
     * xp2p回调函数
     */
    private XP2PCallback callback = new XP2PCallback() {
        /**
         * 音视频房间建连的回调
         */
        @Override
        public void onConnect(long errCode) {
            LogHelper.info("txVideo onConnect result:" + errCode);
        }

        /**
         * 错误码回调
         * @param errCode 错误码
         * @param msg 错误描述
         */
        @Override
        public void onError(int errCode, String msg) {
            LogHelper.info("txVideo onError code:" + errCode + ",msg:" + msg);
            // Any error reported by the bridge ends the call.
            releaseAndLeave();
        }

        /**
         * 第一帧视频画面到达的回调
         */
        @Override
        public void onFirstVideoFrame(String videoId, int width, int height) {
            LogHelper.info("txVideo onFirstVideoFrame userId:" + videoId + ",width:" + width
                    + ",startShowVideoTime:" + startShowVideoTime
                    + ",mHaveClickChangeCamera:" + haveClickedChangeCamera);

            // Only the first frame after a "1000" stamp is measured; later frames, once answered
            // and after a camera toggle, restart voice sending and reapply muted so the microphone
            // keeps the user's choice.
            if (!firstFrameReceived && startShowVideoTime > 0) {
                // 记录首帧显示延时
                videoShowDelay = System.currentTimeMillis() - startShowVideoTime;
                firstFrameReceived = true;
            } else if (answered && haveClickedChangeCamera) {
                LogHelper.info("txVideo 关闭后重新打开摄像头");
                TIoTCoreXP2PBridge.getInstance().sendVoiceToServer();//发送语音到服务器
                TIoTCoreXP2PBridge.getInstance().setMicMute(muted);// 保持静音状态
            }
        }

        /**
         * 收到自定义消息的回调
         * @param rtc_uid      此消息是哪个远端用户发过来的
         * @param message     消息的内容
         */
        @Override
        public void onRecvCustomCmdMsg(String rtc_uid, String message) {
            LogHelper.info("txVideo onRecvCustomCmdMsg rtc_uid:" + rtc_uid + ",message:" + message + ",mRtc_uid:" + rtcUid + ",isJt:" + answered);
            // Only a "1000" arriving before answer counts; repeats after answer are ignored.
            if (!message.isEmpty() && message.equals("1000") && !answered) {
                //开始记录播放延时
                startShowVideoTime = System.currentTimeMillis();
                // The sender id fills rtcUid only when onUserEnter has not set it yet.
                if (TextUtils.isEmpty(rtcUid) && !TextUtils.isEmpty(rtc_uid)) {
                    rtcUid = rtc_uid;
                }
                // Known peer: start sending voice, answer, swap the layout and start the timer.
                // Unknown peer: set haveReadMsg so onUserEnter sends "1000" back once the peer
                // enters.
                if (!TextUtils.isEmpty(rtcUid)) {
                    haveReadMsg = false;
                    TIoTCoreXP2PBridge.getInstance().sendVoiceToServer();//发送语音到服务器
                    onCallAnswered();// 更新接听界面UI
                    startCountTime();
                } else {
                    //设置变量为true，等onUserEnter回调里面发送消息
                    haveReadMsg = true;
                    Toast.makeText(getApplicationContext(), "对方未进房", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * 当前用户退出房间的回调
         */
        @Override
        public void onRelease(int errCode) {
            LogHelper.info("txVideo onRelease reason:" + errCode);
        }

        /**
         * 用户进入房间通知
         * @param rtc_uid 用户id
         */
        @Override
        public void onUserEnter(String rtc_uid) {
            LogHelper.info("txVideo onUserEnter useId:" + rtc_uid + ",mHaveReadMsg:" + haveReadMsg);
            // Each entering user replaces rtcUid; a pending "1000" is sent once and the flag
            // cleared. The receiver starts with haveReadMsg true, so its first onUserEnter resends
            // "1000" in case the dialer joined after the first send.
            rtcUid = rtc_uid;
            if (haveReadMsg) {
                haveReadMsg = false;
                TIoTCoreXP2PBridge.getInstance().sendMsgToPeer("1000");
                LogHelper.info("txVideo 发送sendMsgToPeer 1000");
            }
        }

        /**
         * 用户退出房间通知
         * @param rtc_uid 用户id
         */
        @Override
        public void onUserLeave(String rtc_uid) {
            LogHelper.info("txVideo onUserLeave useId:" + rtc_uid);
            // Posted to the UI thread because it shows a toast and tears down the call.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "对方已挂断", Toast.LENGTH_LONG).show();
                    releaseAndLeave();
                }
            });
        }

        /**
         * 用户的主路画面打开与关闭的通知
         * @param rtc_uid 用户id
         * @param available 画面是否开启
         */
        @Override
        public void onUserVideoAvailable(String rtc_uid, boolean available) {
            LogHelper.info("txVideo onUserVideoAvailable useId:" + rtc_uid + ",isVideoAvailable:" + available);
            if (!TextUtils.isEmpty(rtc_uid)) {
                // The own user id from the RoomKey is skipped; the peer's stream is started only
                // when it becomes available, and unavailable events change nothing.
                boolean isLocalVideo = rtc_uid.equals(userInfo.getUserId());
                LogHelper.info("txVideo是本地视频回调：" + isLocalVideo);
                if (!isLocalVideo) {
                    if (available) {
                        TIoTCoreXP2PBridge.getInstance().startRemoteView(rtc_uid, remoteVideoView);
                    }
                }
            }
        }

        /**
         * 用户说话的音量大小通知
         * @param userVolumes map类型，键：用户id，值：int类型的音量值
         */
        @Override
        public void onUserVoiceVolume(Map<String, Integer> userVolumes) {
        }
    };

    private void countTingLoop() {
        // One tick per second; each timerTask run schedules the next.
        timerHandler.postDelayed(timerTask, 1000);
    }

    /**
     * 设备端挂断电话
     */
    private void onDeviceHangUp() {
        LogHelper.info("dev 设备端挂断电话");
        // Runs at once when already on the UI thread; the server is told the call ended, with 0,
        // before the bridge is released.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //通知服务器通话结束
                ((VideoChatPresenter) mAction).notifyServerRoomNum(0);
                releaseAndLeave();
            }
        });
    }


    public void switchCamera2() {
        // Taps inside the throttle window are dropped; otherwise frontCamera flips, starting from
        // the front camera.
        if (AppUtils.isWithinThrottle()) return;
        this.frontCamera = !this.frontCamera;
        TIoTCoreXP2PBridge.getInstance().switchCamera(this.frontCamera);
    }


    @Override
    public TextView getTvNickName() {
        return nickNameView;
    }

    @Override
    public ImageView getIvAvatar() {
        return singleChatAvatar;
    }


    // Reports answered, so it stays false while ringing.
    @Override
    public boolean isCalling() {
        return answered;
    }

    // The presenter's status, timer, hang-up and mute views map to the name and portrait views
    // found in initViews.
    @Override
    public TextView getTvStatus() {
        return remoteUserName;
    }

    @Override
    public TextView getTvTimer() {
        return localUserName;
    }

    @Override
    public ImageView getIvHangup() {
        return remoteHeadPortrait;
    }

    @Override
    public ImageView getIvMute() {
        return localHeadPortrait;
    }

    @Override
    public void hangUp() {
        hangUpCall();
    }

    @Override
    public void showMsg(final String msg) {
        // Posted to the UI thread so it works from any caller; empty or null messages are skipped,
        // others show in a custom layout centred on screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(msg)) {
                    Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
                    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.act_video_chat_toast_view, null);
                    TextView msgTpView = (TextView) layout.findViewById(R.id.act_video_chat_toast_view_tv_msg);
                    msgTpView.setText(msg);
                    toast.setView(layout);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }


    @Override
    public void onPhoneStateChange(int state) {
        // Any phone state change reported here ends the video call.
        LogHelper.info("手机状态改变：手机正在拨打或者接听电话");
        hangUpCall();
    }

    public void toggleCamera(View view, boolean notifyServer) {
        // Marks the toggle so later first frames after answer restart voice sending.
        haveClickedChangeCamera = true;
        boolean on = ((CheckBox) view).isChecked();
        // Camera on hides both avatar groups and reopens the preview; camera off hides the local
        // view and brings to front the avatar group over the container holding the local video.
        if (on) {
            LogHelper.info("dev 打开摄像头 showRemoteLarge：" + showRemoteLarge);
            cameraOpen = true;
            switchVideoCall.setText(R.string.act_video_chat_txt_close_camera);
            localVideoView.setVisibility(View.VISIBLE);
            remoteHeadGroup.setVisibility(View.GONE);
            localHeadGroup.setVisibility(View.GONE);
            TIoTCoreXP2PBridge.getInstance().openCamera(true,localVideoView);
        } else {
            LogHelper.info("dev 关闭摄像头 showRemoteLarge：" + showRemoteLarge);
            cameraOpen = false;
            switchVideoCall.setText(R.string.act_video_chat_txt_open_camera);
            localVideoView.setVisibility(View.INVISIBLE);
            if (showRemoteLarge) {
                remoteHeadGroup.setVisibility(View.VISIBLE);
                remoteHeadGroup.bringToFront();
                localHeadGroup.setVisibility(View.GONE);
            } else {
                remoteHeadGroup.setVisibility(View.GONE);
                localHeadGroup.setVisibility(View.VISIBLE);
                localHeadGroup.bringToFront();
            }
            TIoTCoreXP2PBridge.getInstance().closeCamera();
        }
    }

    public void enableToOperate() {
        // Each control is enabled once and only then given its start state (camera on, unmuted,
        // hands-free on), so later calls keep the user's settings.
        if (!switchVideoCall.isEnabled()) {
            switchVideoCall.setEnabled(true);
            switchVideoCall.setChecked(true);
        }
        if (!switchMute.isEnabled()) {
            switchMute.setEnabled(true);
            switchMute.setChecked(false);
        }
        if (!switchHandsFree.isEnabled()) {
            switchHandsFree.setEnabled(true);
            switchHandsFree.setChecked(true);
        }
        if (!mSwitchCamera.isEnabled()) {
            mSwitchCamera.setEnabled(true);
        }
    }

    // Set on the first measured frame and never reset, so the delay is measured once per screen.
    private boolean firstFrameReceived;

    public void startCountTime() {
        // The posts run in order: hide the time label, set the connected text, hide that tip after
        // three seconds; meanwhile the loop's first tick at one second shows the label again as
        // "00:01".
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("显示计时");
                if (callTimeTips != null) {
                    callTimeTips.setVisibility(View.INVISIBLE);
                }
            }
        });
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                LogHelper.info("已接通");
                if (waitingTips != null) {
                    waitingTips.setText(R.string.act_video_chat_txt_connected);
                }
            }
        });
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (waitingTips != null) waitingTips.setVisibility(View.INVISIBLE);
            }
        }, 3 * 1000);

        countTingLoop();
    }
}
