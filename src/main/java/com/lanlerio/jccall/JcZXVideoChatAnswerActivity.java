/*
 * Shows an incoming video call and lets the user answer or decline it. initViews reads the room
 * id, user name, room type and device did from the launching intent and wires the two buttons, and
 * onCreate listens for the caller cancelling and sets up the call SDK held by JcCallManager if no
 * media channel exists yet. Tapping answer joins the media channel for the room, and the
 * CONFERENCE_JOIN event that arrives later through the EventBus either hangs up or opens the
 * one-to-one or group chat screen. registerJcEvent and unRegisterJcEvent subscribe and unsubscribe
 * this screen, and raise and lower a shared counter as they do.
 */
package com.lanlerio.jccall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.EmptyEvent;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.event.JcConferenceEvent;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.view.AnswerView;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.videochat.CallAnswerPresenter;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.rx.action.EmptyErrorAction;
import rx.functions.Action1;

public class JcZXVideoChatAnswerActivity extends VideoChatBaseActivity<CallAnswerPresenter> implements AnswerView, View.OnClickListener {
    /**
     * Returned as the channel id, and used to join the media channel once @ and . are turned into
     * underscores.
     */
    private String roomId;
    private String userName;
    /**
     * "0" means one-to-one; any other value, null included, takes the group path both when hanging
     * up and when choosing the next screen.
     */
    private String roomType;
    /**
     * 设备 did
     */
    private String deviceDid;

    private ImageView avatarView, handOffView, handUpView;
    private TextView nicknameView, tipsView;

    /**
     * Set on the first answer tap that passes the rapid-repeat and login checks and never cleared,
     * so later taps return early even when the room id was empty or the join failed.
     */
    private boolean joinRequested;

    @Override
    public String getChannelId() {
        return roomId;
    }

    @Override
    public void onHandOff() {
        // Reached through the AnswerView interface and ends the call the same way as the hang-up
        // button.
        hangUpCall();
    }

    @Override
    public TextView getTvName() {
        return nicknameView;
    }

    @Override
    public String getDeviceDid() {
        return deviceDid;
    }

    @Override
    public boolean isVideoAnswerActivity() {
        return true;
    }

    @Override
    public String getTicket() {
        return null;
    }

    @Override
    public ImageView getIvAvatar() {
        return avatarView;
    }

    @Override
    public TextView getTvTips() {
        return tipsView;
    }

    @Override
    public CallAnswerPresenter getAction() {
        // Builds a new presenter on every call instead of returning a stored one.
        return new CallAnswerPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        LogHelper.info("菊风登录状态：" + AQSHApplication.jfChecked);

        Intent intent = getIntent();
        // Extras are read without defaults, so a missing key leaves its field null; a null roomId
        // is only caught when answer is tapped.
        userName = intent.getStringExtra("lanlerio.io.UserName");
        roomId = intent.getStringExtra("lanlerio.io.RoomId");
        roomType = intent.getStringExtra("lanlerio.io.RoomType");
        deviceDid = intent.getStringExtra("lanlerio.io.did");

        avatarView = findViewById(R.id.act_video_chat_iv_answer_avatar);
        handOffView = findViewById(R.id.act_video_chat_iv_hand_off);
        handUpView = findViewById(R.id.act_video_chat_iv_hand_up);
        nicknameView = findViewById(R.id.act_video_chat_tv_nickname);
        tipsView = findViewById(R.id.act_video_chat_tv_tips);

        handUpView.setOnClickListener(this);
        handOffView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 监听对方挂断事件
        registerSubscription("RYCancelCallEvent",
                com.lanlerio.aqsh.event.EventBus.getInstance().ofType(EmptyEvent.class)
                        .subscribe(new Action1<EmptyEvent>() {
                            @Override
                            public void call(EmptyEvent emptyEvent) {
                                LogHelper.info("cancleTaking 对方已挂断");
                                if (!isFinishing()) {
                                    //设置全局数据
                                    VideoConfig.getInstance().setOnTalking(false,"");

                                    showShortMessage(R.string.act_video_chat_txt_answer_off);
                                    finish();
                                }
                            }
                        }, new EmptyErrorAction()));

        // When a media channel already exists, SDK setup and login are skipped.
        if (JcCallManager.getInstance().mediaChannel == null) {
            initJcSdk();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_video_chat_iv_hand_off:
                LogHelper.info("执行挂断动作");
                hangUpCall();
                break;
            case R.id.act_video_chat_iv_hand_up:
                LogHelper.info("执行接听动作");
                // Checks run in this order: rapid repeat, already joined, SDK login, then room id.
                // When not logged in, a new login is started and the user has to tap again.
                if (AppHelper.isRapidRepeat())
                    return;

                if (joinRequested) {
                    LogHelper.info("已经点击加入成功");
                    return;
                }

                //菊风未登录，重新登录
                if (!AQSHApplication.jfChecked) {
                    CallHelper.loginToJc(AQSHApplication.getInstance().getCurrentUser());
                    showShortMessage(R.string.video_chat_connecting_fail);
                    return;
                }

                //加入房间、发起请求
                joinRequested = true;

                if (TextUtils.isEmpty(roomId)) {
                    showShortToast("roomid is null");
                    return;
                }

                if (!CallHelper.joinChannel(roomId.replaceAll("@", "_").replaceAll("\\.","_"), getApp().getCurrentUser().loginname)) {
                    CallHelper.leaveChannel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_video_chat_answer_layout;
    }

    /**
     * 初始化菊风的SDK
     */
    private void initJcSdk() {
        LogHelper.info("菊风初始化");
        // If init fails, the screen closes right away and none of the settings below are applied.
        if (!JcCallManager.getInstance().init(AQSHApplication.getInstance())) {
            LogHelper.info("菊风初始化 失败");
            showShortToast("jcmanager init fail");
            finish();
            return;
        }
        JcCallManager.getInstance().mediaDevice.defaultSpeakerOn = true;

        //设置相机属性
        JcCallManager.getInstance().mediaDevice.setCameraProperty(
                640, 360, 30);

        JcCallManager.getInstance().mediaDevice
                .setScreenCaptureProperty(640, 640, 10);
        JcCallManager.getInstance().mediaDevice.setVideoAngle(0);

        JcCallManager.getInstance().client.setDisplayName("");

        // 最多同时进行一路通话
        JcCallManager.getInstance().call.maxCallNum = 1;
        // 当由于网络原因连接中断，主叫会挂断呼叫
        JcCallManager.getInstance().call.termWhenNetDisconnected = true;


        JcCallManager.getInstance().call.updateMediaConfig(CallHelper.createMediaConfig(AQSHApplication.getInstance()));// 媒体属性配置

        // 不允许菊风SDK回调音量变化
        JcCallManager.getInstance().mediaChannel.volumeChangeNotify = false;

        AQSHApplication.featureEnabled = true;

        LogHelper.info("菊风登录");

        //登录菊风
        PreferenceStore.getInstance(getContext()).putBoolean2("HAS_JF", true);
        CallHelper.loginToJc(getApp().getCurrentUser());
    }

    /**
     * 挂断视频
     */
    private void hangUpCall() {
        // Only one-to-one rooms send a rejection through the presenter; for other room types the
        // screen just clears the talking state and closes.
        if ("0".equals(roomType)) {// 一对一时,直接拒绝
            mAction.rejectCall();
        }
        //设置全局数据
        VideoConfig.getInstance().setOnTalking(false,"");
        finish();
    }

    @Override
    protected void registerJcEvent() {
        EventBus.getDefault().register(this);
        // The counter goes up here and down on unregister, so it stays balanced only while each
        // register is matched by exactly one unregister.
        AQSHApplication.appFlavor++;
    }

    @Override
    protected void unRegisterJcEvent() {
        EventBus.getDefault().unregister(this);
        AQSHApplication.appFlavor--;
    }

    @Subscribe
    public void onEvent(JcEvent event) {
        LogHelper.info("jcevent:" + event.getType());
        // Only conference-join events are handled here; the cast relies on events of that type
        // being JcConferenceEvent instances.
        if (event.getType() == JcEvent.EventType.CONFERENCE_JOIN) {// 加入事件
            JcConferenceEvent conferenceEvent = (JcConferenceEvent) event;
            // A failed join shows a toast and then follows the normal hang-up path, which rejects
            // the call for one-to-one rooms.
            if (!conferenceEvent.success) {
                Toast.makeText(JcZXVideoChatAnswerActivity.this, "add failed", Toast.LENGTH_SHORT).show();
                hangUpCall();
            } else {
                String roomId = this.roomId;
                User user = getApp().getCurrentUser();
                Device device = new Device();
                device.did = deviceDid;

                Intent intent;
                // 房间类型 0:1对1  1：群组
                if ("0".equals(roomType)) {
                    intent = new Intent(getContext(), JcZXVideoChatActivity.class);
                } else {
                    intent = new Intent(getContext(), JcZXVideoGroupChatActivity.class);
                }
                String loginname = user.loginname;
                intent.putExtra("lanlerio.io.RoomId", roomId);
                intent.putExtra("lanlerio.io.UserName", loginname);
                intent.putExtra("lanlerio.io.did", device.did);
                startActivity(intent);
                finish();
            }
        }
    }
}
