/*
 * Shows the incoming video call screen and lets the user answer or reject it through the Juphoon
 * call client held by JcCallManager. The intent's ticket picks the path. With a ticket, answering
 * goes to the presenter's startVideoCall and an unconnected hang-up goes to rejectCall. Without
 * one, answering calls the active call item's user again with that item's ticket. The page closes
 * on a cancel event from the app's own bus, on a CALL_REMOVE JcEvent, or on navigation to
 * JcVideoChatActivity when a CALL_UPDATE arrives after answering. The answered and userHungUp
 * flags stop a second answer and decide whether the "call ended" message is shown.
 */
package com.lanlerio.jccall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallItem;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.events.EmptyEvent;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.view.AnswerView;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.videochat.VideoCallPresenter;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.rx.action.EmptyErrorAction;
import rx.functions.Action1;

/**
 * 视频接听 Ui类
 */
public class JcVideoChatAnswerActivity extends VideoChatBaseActivity<VideoCallPresenter> implements AnswerView, View.OnClickListener
{

    private ImageView answerAvatar;
    private ImageView handOffView;
    private ImageView handUpView;
    private TextView nicknameView;
    private TextView tipsView;
    /**
     * Set only when this side ends the call (back key, or hand-off while a call item is active),
     * so endAnswerCall then skips the "other side hung up" message.
     */
    private boolean userHungUp;
    /**
     * Null or empty selects the no-ticket path in answerCall, hangUpCall and the cancel listener;
     * TextUtils.isEmpty treats both alike.
     */
    private String ticket;

    @Override
    public VideoCallPresenter getAction()
    {
        return new VideoCallPresenter(this);
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        LogHelper.info("菊风登录状态：" + AQSHApplication.jfChecked);
        // Read once here; the extra may be absent, which leaves ticket null.
        ticket = getIntent().getStringExtra("lanlerio.jf.ticket");

        answerAvatar = (ImageView) findViewById(R.id.act_video_chat_iv_answer_avatar);
        handOffView = (ImageView) findViewById(R.id.act_video_chat_iv_hand_off);
        handUpView = (ImageView) findViewById(R.id.act_video_chat_iv_hand_up);
        nicknameView = (TextView) findViewById(R.id.act_video_chat_tv_nickname);
        tipsView = (TextView) findViewById(R.id.act_video_chat_tv_tips);

        handUpView.setOnClickListener(this);
        handOffView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.act_video_chat_iv_hand_off:
                LogHelper.info("执行挂断动作");
                hangUpCall();

                break;
            case R.id.act_video_chat_iv_hand_up:
                LogHelper.info("执行接听动作");
                // Rapid repeated taps are dropped here, before any login check or answer attempt.
                if (AppHelper.isRapidRepeat())
                {
                    return;
                }

                // Until the Juphoon login is confirmed, a tap only starts a login and reports
                // failure. answered stays false, so a later tap can still answer.
                if (!AQSHApplication.jfChecked)
                {
                    CallHelper.loginToJc(AQSHApplication.getInstance().getCurrentUser());
                    showShortMessage(R.string.video_chat_connecting_fail);
                    return;
                }
                answerCall();

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //对方挂断监听
        registerSubscription("RYCancelCallEvent", com.lanlerio.aqsh.event.EventBus.getInstance()
                .ofType(EmptyEvent.class)
                .subscribe(new Action1<EmptyEvent>()
                {
                    @Override
                    public void call(EmptyEvent o)
                    {
                        LogHelper.info("cancleTaking 对方已挂断");
                        if (isFinishing())
                        {
                            return;
                        }
                        // The cancel finishes the page only on the ticket path while no call item
                        // is active, so a cancel that arrives after the call is connected is
                        // ignored here.
                        if (!TextUtils.isEmpty(ticket) && JcCallManager.getInstance().call.getActiveCallItem() == null)
                        {
                            VideoConfig.getInstance().setOnTalking(false, "");
                            JcVideoChatAnswerActivity.this.showShortMessage(R.string.act_video_chat_txt_answer_off);
                            finish();
                        }
                    }
                }, new EmptyErrorAction()));
        // The Juphoon client is configured only when its call member does not exist yet; otherwise
        // the existing setup is reused.
        if (JcCallManager.getInstance().call == null)
        {
            initJcManager();
        }

    }

    private void initJcManager()
    {
        LogHelper.info("菊风初始化");
        // On failure the page finishes and returns before any of the configuration below touches
        // the not-yet-created members.
        if (!JcCallManager.getInstance().init(AQSHApplication.getInstance()))
        {
            LogHelper.info("菊风初始化 失败");
            showShortToast("jcmanager init fail");
            finish();
            return;
        }

        JcCallManager.getInstance().mediaDevice.defaultSpeakerOn = true;
        JcCallManager.getInstance().mediaDevice.setCameraProperty(640, 360, 30);
        JcCallManager.getInstance().mediaDevice.setScreenCaptureProperty(640, 640, 10);
        JcCallManager.getInstance().mediaDevice.setVideoAngle(0);
        JcCallManager.getInstance().client.setDisplayName("");
        // One call at a time, and the call is ended if the network drops.
        JcCallManager.getInstance().call.maxCallNum = 1;
        JcCallManager.getInstance().call.termWhenNetDisconnected = true;
        JcCallManager.getInstance().call.updateMediaConfig(CallHelper.createMediaConfig(AQSHApplication.getInstance()));
        JcCallManager.getInstance().mediaChannel.volumeChangeNotify = false;
        // The feature flag and the persisted HAS_JF flag are set before login starts, so other
        // code reading them sees the client as enabled.
        AQSHApplication.featureEnabled = true;
        LogHelper.info("菊风登录");
        PreferenceStore.getInstance(getContext()).putBoolean2("HAS_JF", true);
        CallHelper.loginToJc(getApp().getCurrentUser());
    }

    /**
     * 关闭页面
     */
    private void closeActivity()
    {
        finish();
    }

    /**
     * 挂断
     */
    private void hangUpCall()
    {
        // Nothing happens when the presenter is missing. With a ticket and no active call item
        // this is a rejection: the talking flag is cleared and finish() is requested before
        // rejectCall. Any other case is a hand-off through the presenter.
        if (null != mAction)
        {
            if (!TextUtils.isEmpty(ticket))
            {
                if (JcCallManager.getInstance().call.getActiveCallItem() == null)
                {//未接通
                    LogHelper.info("菊风未接通挂断");
                    VideoConfig.getInstance().setOnTalking(false, "");
                    // finish() only schedules the page's end, so rejectCall below still runs.
                    finish();
                    mAction.rejectCall();
                } else
                {//已接通
                    mAction.handOff();
                }
            } else
            {
                mAction.handOff();
            }
        }
    }

    @Override
    public TextView getTvName()
    {
        return nicknameView;
    }


    @Override
    public ImageView getIvAvatar()
    {
        return answerAvatar;
    }

    @Override
    public String getTicket()
    {
        return ticket;
    }


    @Override
    public TextView getTvTips()
    {
        return tipsView;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.act_video_chat_answer_layout;
    }

    @Override
    public String getChannelId()
    {
        return null;
    }

    @Override
    public String getDeviceDid()
    {
        return null;
    }

    @Override
    public boolean isVideoAnswerActivity()
    {
        return true;
    }

    public void answerCall()
    {
        // answered is set before any work, so a second tap or event returns early. It stays true
        // even when no call item is found below.
        if (this.answered)
        {
            LogHelper.info("已经接听");
            return;
        }
        answered = true;
        if (!TextUtils.isEmpty(ticket))
        {
            mAction.startVideoCall(ticket);
        } else
        {

            JCCallItem jcCallItem = JcCallManager.getInstance().call.getActiveCallItem();
            if (jcCallItem != null)
            {
                LogHelper.info("菊风ticket:" + jcCallItem.getTicket() + ",userid=" + jcCallItem.getUserId());
                // Calls the active item's user again as a video call, reusing that item's ticket
                // as the call parameter.
                JcCallManager.getInstance().call.call(jcCallItem.getUserId(), true, new JCCall.CallParam("video", jcCallItem.getTicket()));
            } else
            {
                LogHelper.info("菊风 JCCallItem is null");
            }
        }
    }

    @Override
    public void onHandOff()
    {
        // With an active call item, that item is terminated with reason 0 and userHungUp is marked
        // first, so a later endAnswerCall skips the message. With none, the page is closed
        // directly. The talking flag is cleared in both cases.
        JCCallItem jcCallItem = JcCallManager.getInstance().call.getActiveCallItem();
        if (jcCallItem != null)
        {
            userHungUp = true;
            JcCallManager.getInstance().call.term(jcCallItem, 0, "term");
        } else
        {
            endAnswerCall();
        }
        VideoConfig.getInstance().setOnTalking(false, "");
    }

    @Subscribe
    public void onEvent(JcEvent jcEvent)
    {
        LogHelper.info("jcevent:" + jcEvent.getType());
        if (jcEvent.getType() == JcEvent.EventType.CALL_REMOVE)
        {//有人挂断，自己也挂断
            endAnswerCall();
        } else if (jcEvent.getType() == JcEvent.EventType.CALL_UPDATE)
        {
            // Updates that arrive while still ringing are ignored; only after this side answered
            // does an update open the call screen.
            if (answered)
            {
                jumpToVideoChat();
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is treated as a hang-up and consumed, so the default back handling never closes the
        // page without ending the call.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            userHungUp = true;
            hangUpCall();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean answered;

    private void jumpToVideoChat()
    {
        // The call-item count is read only when the client exists; otherwise it is 0 and the page
        // stays open. The presenter's did is forwarded to the call screen.
        int num = JcCallManager.getInstance().isClientCreated() ? JcCallManager.getInstance().call.getCallItems().size() : 0;
        if (num > 0)
        {
            Intent intent = new Intent(this, JcVideoChatActivity.class);
            intent.putExtra("lanlerio.io.did", mAction.getDid());
            startActivity(intent);
            closeActivity();
        }
    }

    /**
     * 结束接听页面
     */
    private void endAnswerCall()
    {
        // Closing this screen always clears the talking flag. The message shows only when the
        // other side ended the call.
        VideoConfig.getInstance().setOnTalking(false, "");
        if (!userHungUp)
        {
            showShortMessage(R.string.act_video_chat_txt_answer_off);
        }

        closeActivity();
    }

    @Override
    protected void registerJcEvent()
    {
        EventBus.getDefault().register(this);
        // appFlavor is incremented here and decremented in unRegisterJcEvent, so the two hooks
        // must stay paired to keep the counter balanced.
        AQSHApplication.appFlavor++;
    }

    @Override
    protected void unRegisterJcEvent()
    {
        EventBus.getDefault().unregister(this);
        AQSHApplication.appFlavor--;
    }

}
