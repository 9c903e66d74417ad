/*
 * Incoming-call screen. initViews binds the avatar, nickname and tips views that
 * VideoChatAnswerAction fills, routes the accept and decline buttons to onClick, and briefly wakes
 * the screen. Accepting calls mAction.handUp, but only once a token is loaded and no throttle
 * applies. Declining and a permission denial both go through reject, while the shut-up intent
 * calls handOff alone.
 */
package com.lanlerio.im.activities;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.action.VideoChatAnswerAction;
import com.lanlerio.im.base.IVideoChatAnswerAction;
import com.lanlerio.im.base.IVideoChatAnswerView;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;

/**
 * 接听页面
 */
@Router("security/videoAnswer")
public class VideoChatAnswerActivity extends VideoChatBaseActivity<IVideoChatAnswerAction> implements IVideoChatAnswerView, View.OnClickListener {
    private ImageView ivAvatar;
    private ImageView ivHandOff;
    private ImageView ivHandUp;
    private TextView tvNickName;
    private TextView tvTips;

    @Override
    public ImageView getIvAvatar() {
        return ivAvatar;
    }

    @Override
    public TextView getTvNickName() {
        return tvNickName;
    }

    @Override
    public TextView getTvTips() {
        return tvTips;
    }

    @Override
    protected void initViews() {
        super.initViews();
        LogHelper.info("接听界面初始化");
        ivAvatar = findViewById(R.id.act_video_chat_iv_answer_avatar);
        ivHandOff = findViewById(R.id.act_video_chat_iv_hand_off);
        ivHandUp = findViewById(R.id.act_video_chat_iv_hand_up);
        tvNickName = findViewById(R.id.act_video_chat_tv_nickname);
        tvTips = findViewById(R.id.act_video_chat_tv_tips);

        ivHandUp.setOnClickListener(this);
        ivHandOff.setOnClickListener(this);
        // 唤醒屏幕
        wakeUp();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_video_chat_iv_hand_off:
                LogHelper.info("执行挂断动作");
                reject();
                break;
            case R.id.act_video_chat_iv_hand_up:
                LogHelper.info("执行接听动作");
                // Taps on accept are ignored while the action's token is still empty, so the user
                // must tap again once it loads. Taps are also dropped whenever
                // AppUtils.isWithinThrottle returns true.
                if (TextUtils.isEmpty(mAction.getToken())) {
                    LogHelper.info("token 正在加载");
                    return;
                }
                if (AppUtils.isWithinThrottle()) {
                    return;
                }
                mAction.handUp();
                break;
        }
    }

    @Override
    public boolean isVideoAnswerActivity() {
        return true;
    }

    @Override
    public IVideoChatAnswerAction getAction() {
        return new VideoChatAnswerAction(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_video_chat_answer_layout;
    }

    /**
     * 拒接
     */
    private void reject() {
        //清楚通话状态标识
        VideoConfig.getInstance().setOnTalking(false, "");
        // The talking flag is cleared first, then handOff and rejectCall run in that order.
        mAction.handOff();
        mAction.rejectCall();
    }


    /**
     * When this action reaches the running screen through onNewIntent, only handOff runs. Unlike
     * reject, it neither clears the talking flag nor calls rejectCall.
     */
    public static final String ACTION_SHUT_UP = "3gtelec.act.action.shut_up";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (ACTION_SHUT_UP.equals(action)) {
            mAction.handOff();
        }
    }

    /**
     * 唤醒屏幕
     */
    private void wakeUp() {
        // A new wake lock is made on each call and acquired with a 3000 ms timeout, so it releases
        // itself; no reference to it is kept.
        PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            PowerManager.WakeLock mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            //点亮3秒
            mWakeLock.acquire(3*1000);
        }
    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        // A permission denial is handled the same as declining the call.
        reject();
    }
}
