/*
 * Screen from which the user starts a video call to the current device, reachable through the
 * router path "jf/dial". initViews prepares the shared call SDK singleton. A DialChatPresenter
 * drives the single or group choice through the view getters and callbacks, and onVideoCall places
 * the call. The callScreenShown flag decides whether a later CALL_ADD event opens
 * JcVideoChatActivity or the answer page, while CONFERENCE_JOIN events open a single or group
 * conference screen. Events arrive only between registerJcEvent and unRegisterJcEvent, and for
 * isRyFive devices a room-check service runs from onStart until onDestroy.
 */
package com.lanlerio.jccall;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallItem;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.ads.AppAdController;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IDialChatAction;
import com.lanlerio.im.base.IDialChatView;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.jccall.event.JcConferenceEvent;
import com.lanlerio.jccall.event.JcEvent;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.videochat.DialChatPresenter;
import com.lanlerio.util.log.LogHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Router("jf/dial")
public class JcDialActivity extends VideoChatBaseActivity<IDialChatAction> implements IDialChatView {

    // region private
    private String ticket = "video";
    private String roomId;
    /**
     * True while this screen is placing a call; it is cleared in onResume and on every failure
     * path in onVideoCall, so a later dial is not blocked.
     */
    private boolean callScreenShown;
    private LinearLayout llGroupChat;
    private LinearLayout llSingleChat;
    private TextView tvGroupChat;
    private TextView tvSingleChat;
    private Button btnZxwDial;
    // endregion private

    // region private method
    private void terminateActiveCall(boolean dialTip) {
        JCCall call = JcCallManager.getInstance().call;
        JCCallItem callItem = call.getActiveCallItem();
        if (null != callItem) {
            LogHelper.info("菊风挂断还没结束的通话");
            if (dialTip) {
                showShortMessage("call failed");
            }
            call.term(callItem, 0, "term");
        } else {
            if (dialTip)
                showShortMessage("The other party is currently on a call, please try calling again later");
        }
    }

    /**
     * Returns at once if init fails, leaving featureEnabled false so the next initViews tries
     * again. On success it turns the speaker on and sets the camera to 640x360 at 30 fps and
     * screen capture to 640x640 at 10 fps. It also allows one call at a time and ends calls when
     * the network drops, then sets featureEnabled last so later screens skip this setup.
     */
    private static void initCallSdk() {
        LogHelper.info("菊风初始化");
        if (!JcCallManager.getInstance().init(AQSHApplication.getInstance())) return;
        JcCallManager.getInstance().mediaDevice.defaultSpeakerOn = true;
        JcCallManager.getInstance().mediaDevice.setCameraProperty(640, 360, 30);
        JcCallManager.getInstance().mediaDevice.setScreenCaptureProperty(640, 640, 10);
        JcCallManager.getInstance().mediaDevice.setVideoAngle(0);
        JcCallManager.getInstance().client.setDisplayName("");
        JcCallManager.getInstance().call.maxCallNum = 1;
        JcCallManager.getInstance().call.termWhenNetDisconnected = true;
        JcCallManager.getInstance().call.updateMediaConfig(CallHelper.createMediaConfig(AQSHApplication.getInstance()));
        JcCallManager.getInstance().mediaChannel.volumeChangeNotify = false;
        AQSHApplication.featureEnabled = true;
    }

    private void startActiveCallActivity() {
        // Call items are read only once the client exists; otherwise the count is taken as 0 and
        // no call screen opens.
        int callItems = JcCallManager.getInstance().isClientCreated() ? JcCallManager.getInstance().call.getCallItems().size() : 0;
        if (callItems > 0) {
            Intent i = new Intent(getContext(), JcVideoChatActivity.class);
            i.setAction("lanlerio.act.action.Dial");
            i.putExtra("lanlerio.io.RoomId", roomId);
            i.putExtra("lanlerio.jf.ticket", ticket);
            i.putExtra("lanlerio.io.did", getApp().getCurrentDevice().did);
            startActivity(i);
        }
    }
    // endregion private method

    // region lifecycle method
    @Override
    protected void onStart() {
        super.onStart();
        if (DeviceStatusUtils.isRyFive(getApp().getCurrentDevice())) {
            Intent intent = new Intent(this, VideoRoomCheckService.class);
            intent.setAction("action.room.check.start");
            startService(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogHelper.info("菊风登录状态：" + AQSHApplication.jfChecked);
        LogHelper.info("是否有菊风功能：" + AQSHApplication.getInstance().hasFeature());
        // Reset on every resume, so coming back from a call screen allows a fresh dial and makes
        // the next CALL_ADD fall back to the answer page.
        callScreenShown = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Device device = getApp().getCurrentDevice();
        // Stops the room check that onStart started for the same kind of device.
        if (DeviceStatusUtils.isRyFive(device)) {
            Intent intent = new Intent(this, VideoRoomCheckService.class);
            intent.setAction("action.room.check.stop");
            startService(intent);
        }
    }
    // endregion lifecycle method

    // region base activity method
    @Override
    protected void initViews() {
        super.initViews();
        llGroupChat = (LinearLayout) findViewById(R.id.dial_act_ll_group_chat);
        llSingleChat = (LinearLayout) findViewById(R.id.dial_act_ll_single_chat);
        tvGroupChat = (TextView) findViewById(R.id.dial_act_tv_group_chat);
        tvSingleChat = (TextView) findViewById(R.id.dial_act_tv_single_chat);
        btnZxwDial = (Button) findViewById(R.id.act_pre_video_chat_zxw_btn_dial);


        Device device = getApp().getCurrentDevice();
        TextView mTvTips = (TextView) findViewById(R.id.act_pre_video_chat_zxw_tv_tips);
        if (null != mTvTips) {
            try {
                // Any exception while building the text, such as the one a null device would raise
                // on nickname, is printed, and the tips keep their layout text.
                mTvTips.setText(getString(R.string.act_dial_txt_contact_whit, device.nickname));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the SDK has not been set up, it is set up here. Otherwise, on isRyThree devices, a
        // leftover call is ended silently before a new dial.
        if (!AQSHApplication.featureEnabled) {
            //初始化
            LogHelper.info("菊风初始化失败");
            initCallSdk();
        } else {
            //需要先挂断还没结束的通话
            if (DeviceStatusUtils.isRyThree(device)) {
                terminateActiveCall(false);
            }
        }
        //查看上传日志是否开启
        LogHelper.info("上传日志是否开启 user.ry_config："+getApp().getCurrentUser().ry_config);
    }

    @Override
    protected void registerJcEvent() {
        EventBus.getDefault().register(this);
        // The counter is raised here and lowered in unRegisterJcEvent, so the two calls must stay
        // paired to keep it balanced.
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
        // When this screen placed the call, control passes to JcVideoChatActivity. Otherwise the
        // call is treated as incoming and the answer page opens with the active item's ticket;
        // nothing opens if there is no active item.
        if (event.getType() == JcEvent.EventType.CALL_ADD) {
            if (callScreenShown) {
                startActiveCallActivity();
            } else {
                LogHelper.info("收到拨打");
                JCCall call = JcCallManager.getInstance().call;
                JCCallItem callItem = call.getActiveCallItem();
                if (null != callItem) {
                    String ticket = callItem.getTicket();
                    LogHelper.info("菊风ticket:" + ticket);
                    CallHelper.openAnswerPage(getContext(), false, ticket, null);
                }
            }
        } else if (event.getType() == JcEvent.EventType.CONFERENCE_JOIN) {
            ((DialChatPresenter) mAction).canRequest = true;
            // If a video screen is already on top of the activity stack, the join is not shown a
            // second time.
            Activity activity = (Activity) AppAdController.getActivityStack().peek();
            if ((activity instanceof BaseActivity && ((BaseActivity) activity).isVideoActivity())) {
                LogHelper.info("正在通话界面");
                return;
            }
            if (!((JcConferenceEvent) event).success) {
                showShortToast("add failed");
                return;
            }
            User user = getApp().getCurrentUser();
            Device device = getApp().getCurrentDevice();
            Intent intent;
            String roomId;
            // A single chat uses a room key built from both device and user, while a group chat
            // uses a key from the device only. Both paths send the same action and extras.
            if (((DialChatPresenter) mAction).isSingleChat()) {
                intent = new Intent(getContext(), JcZXVideoChatActivity.class);
                roomId = AppHelper.getUserDeviceKey(device, user);
            } else {
                intent = new Intent(getContext(), JcZXVideoGroupChatActivity.class);
                roomId = AppHelper.getGroupKey(device);
            }
            String UserName = user.loginname;
            intent.setAction("lanlerio.act.action.Dial");
            intent.putExtra("lanlerio.io.RoomId", roomId);
            intent.putExtra("lanlerio.io.UserName", UserName);
            intent.putExtra("lanlerio.io.did", device.did);
            startActivity(intent);

        }
    }

    @Override
    public boolean isVideoActivity() {
        return false;
    }

    @Override
    public String getTitleString() {
        if (AQSHApplication.showJcTitle) {
            return "菊风" + getString(R.string.video_chat_title);
        } else {
            return getString(R.string.video_chat_title);
        }
    }
    // endregion base activity method

    @Override
    public IDialChatAction getAction() {
        return new DialChatPresenter(this);
    }
    // region IDialView

    @Override
    public void onVideoCall(String roomId) {
    }

    @Override
    public void onVideoCall(String roomId, String targetsID) {
        if (callScreenShown) {
            LogHelper.info("已经启动接听界面");
            return;
        }
        this.roomId = roomId;
        // The flag is set before the ticket check and cleared again when no ticket is available.
        callScreenShown = true;
        // The ticket comes from the presenter; a null ticket aborts before any SDK call.
        ticket = mAction.getTicket();
        if (ticket == null) {
            LogHelper.info("ticket is null");
            callScreenShown = false;
            return;
        }
        JCCall call = JcCallManager.getInstance().call;
        // When the SDK refuses the call, the flag is cleared and terminateActiveCall(true) both
        // ends any leftover item and shows the user a message.
        if (!call.call(targetsID, true, new JCCall.CallParam("video", ticket))) {
            callScreenShown = false;
            terminateActiveCall(true);
        }
    }

    @Override
    public int getLayoutId() {
        // initViews looks up the tips view with a null check, so the layout chosen here decides
        // whether the tips text is set.
        if (DeviceStatusUtils.isRyThree(getApp().getCurrentDevice())) {
            return R.layout.activity_pre_video_chat_zxw;
        } else {
            return R.layout.activity_pre_video_chat;
        }
    }

    @Override
    public void notifyServer(String targetsID, int type, String ticket) {
        // Passes the request straight to the base class, which tells the server about the chat.
        notifyServerToStartVideoChat(targetsID, type, ticket);
    }

    @Override
    public LinearLayout getLlGroupChat() {
        return llGroupChat;
    }

    @Override
    public LinearLayout getLlSingleChat() {
        return llSingleChat;
    }

    @Override
    public TextView getTvGroupChat() {
        return tvGroupChat;
    }

    @Override
    public TextView getTvSingleChat() {
        return tvSingleChat;
    }

    @Override
    public Button getBtnZxwDial() {
        return btnZxwDial;
    }

    @Override
    public Button getBtnDial() {
        return null;
    }


    @Override
    public boolean isPermissionDenied() {
        return isPermissionDenied;
    }

    @Override
    public void startVideoChat(int type, String targetsID, String ticket) {
        // Forwards only when a presenter exists; otherwise the request is dropped.
        if (mAction != null)
            mAction.startVideoChat(type, targetsID, ticket);
    }
    // endregion IDialView


    @Override
    public void requestPermissionByManual() {
        // Sends the presenter's manual permission request into the base class permission flow.
        super.requestPermission();

    }

}
