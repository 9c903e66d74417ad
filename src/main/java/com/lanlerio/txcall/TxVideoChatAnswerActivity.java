/*
 * Shows an incoming video call with accept and reject buttons and passes the choice to
 * VideoChatAction2. Reject clears the talking state in VideoConfig before the presenter hands off
 * and rejects; accept goes to the presenter's handUp. A new intent with the shut-up action, or a
 * denied permission, also ends the call.
 */
package com.lanlerio.txcall;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.txcall.action.VideoChatAction2;
import com.lanlerio.txcall.view.CallActivityView;
import com.lanlerio.util.log.LogHelper;

@Router(value = {"tx/videoAnswer"})
public class TxVideoChatAnswerActivity extends VideoChatBaseActivity<VideoChatAction2> implements CallActivityView, View.OnClickListener {
    private ImageView avatarView, handOffButton, handUpButton;
    private TextView nickNameView;
    private TextView tipsView;

    @Override
    public int getLayoutId() {
        return R.layout.act_video_chat_answer_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        LogHelper.info("接听界面初始化");
        avatarView = (ImageView) findViewById(R.id.act_video_chat_iv_answer_avatar);
        handOffButton = (ImageView) findViewById(R.id.act_video_chat_iv_hand_off);
        handUpButton = (ImageView) findViewById(R.id.act_video_chat_iv_hand_up);
        nickNameView = (TextView) findViewById(R.id.act_video_chat_tv_nickname);
        tipsView = (TextView) findViewById(R.id.act_video_chat_tv_tips);

        handUpButton.setOnClickListener(this);
        handOffButton.setOnClickListener(this);
    }

    @Override
    protected void initRongYunSDK() {
        // 空方法
    }

    @Override
    public VideoChatAction2 getAction() {
        return new VideoChatAction2(this);
    }

    @Override
    public TextView getTvNickName() {
        return nickNameView;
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
    public boolean isVideoAnswerActivity() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the two call buttons use this listener; any other id does nothing.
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A repeated launch with this action hands the call off without the other reject steps.
        if ("3gtelec.act.action.shut_up".equals(intent.getAction())){
            mAction.handOff();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.info("接听界面初始化完成");
    }

    private void reject() {
        // The talking state is cleared first, so it is already off when the presenter hands off
        // and sends the reject.
        VideoConfig.getInstance().setOnTalking(false, "");
        mAction.handOff();
        mAction.rejectCall();
    }

    @Override
    protected void onPermissionDenied() {
        // A denied permission ends the call the same way as pressing reject.
        super.onPermissionDenied();
        reject();
    }
}
