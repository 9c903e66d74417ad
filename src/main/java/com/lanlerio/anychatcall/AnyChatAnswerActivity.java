/*
 * Incoming video call screen, reachable through the "security/anyVideoAnswer" route. The base
 * activity takes the layout and a VideoChatAnswerPresenter from getLayoutId and getAction. The
 * avatar, nickname and tips getters return the views that initViews finds. The hand-up button
 * calls mAction.handUp, which is logged as answering; the hand-off button and a denied permission
 * both go through reject, while a "3gtelec.act.action.shut_up" intent only calls handOff.
 */
package com.lanlerio.anychatcall;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.anychatcall.answer.VideoChatAnswerPresenter;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoChatAnswerAction;
import com.lanlerio.im.base.IVideoChatAnswerView;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.util.log.LogHelper;

/**
 * 基于 AnyChat 接听
 */
@Router("security/anyVideoAnswer")
public class AnyChatAnswerActivity extends VideoChatBaseActivity<IVideoChatAnswerAction> implements IVideoChatAnswerView, View.OnClickListener {

    private ImageView ivAvatar;
    private TextView tvNickname;
    private TextView tvTips;
    private ImageView ivHandUp;
    private ImageView ivHandOff;

    @Override
    public boolean isVideoAnswerActivity() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_video_chat_answer_layout;
    }

    @Override
    public IVideoChatAnswerAction getAction() {
        // A new presenter is built on each call, with this activity as its view.
        return new VideoChatAnswerPresenter(this);
    }

    @Override
    public ImageView getIvAvatar() {
        return ivAvatar;
    }

    @Override
    public TextView getTvNickName() {
        return tvNickname;
    }

    @Override
    public TextView getTvTips() {
        return tvTips;
    }

    /**
     * 初始化视屏通话的基本信息
     */
    @Override
    protected void initViews() {
        // The base initViews runs first; the getters return null until these lookups are done.
        super.initViews();
        ivAvatar = findViewById(R.id.act_video_chat_iv_answer_avatar);
        ivHandOff = findViewById(R.id.act_video_chat_iv_hand_off);
        ivHandUp = findViewById(R.id.act_video_chat_iv_hand_up);
        tvNickname = findViewById(R.id.act_video_chat_tv_nickname);
        tvTips = findViewById(R.id.act_video_chat_tv_tips);
        // Both buttons share this activity as listener and are told apart by view id in onClick.
        ivHandUp.setOnClickListener(this);
        ivHandOff.setOnClickListener(this);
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
                mAction.handUp();
                break;

        }
    }

    /**
     * 拒绝该通话
     */
    private void reject() {
        // The talking flag is cleared first, then the presenter hangs up and then rejects the
        // call.
        VideoConfig.getInstance().setOnTalking(false, "");
        mAction.handOff();
        mAction.rejectCall();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Only this action is handled; it hangs up without rejectCall and without clearing the
        // talking flag.
        if ("3gtelec.act.action.shut_up".equals(action)) {
            mAction.handOff();
        }

    }

    @Override
    protected void onPermissionDenied() {
        super.onPermissionDenied();
        reject();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.info("接听界面初始化完成");
    }
}
