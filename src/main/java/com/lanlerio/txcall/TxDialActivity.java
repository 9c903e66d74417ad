/*
 * Dial screen routed at "tx/dial". It looks up its group and single chat rows, labels and dial
 * button in initViews, then exposes them through getters to the IDialChatAction that getAction
 * builds as a DialChatPresenter. Each onStart sends a start action to VideoRoomCheckService, and
 * onDestroy sends the matching stop action. Dial requests go through startVideoChat to the
 * presenter, and notifyServer hands room details back to the base class's
 * notifyServerToStartVideoChat.
 */
package com.lanlerio.txcall;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IDialChatAction;
import com.lanlerio.im.base.IDialChatView;
import com.lanlerio.im.base.VideoChatBaseActivity;
import com.lanlerio.txcall.action.DialChatPresenter;

/**
 * Lint treats the whole activity as requiring API level 21 or later.
 */
@RequiresApi(api = 21)
@Router("tx/dial")
public class TxDialActivity extends VideoChatBaseActivity<IDialChatAction> implements IDialChatView {

    private Button btnDial;
    private LinearLayout llGroupChat;
    private LinearLayout llSingleChat;
    private TextView tvGroupChat;
    private TextView tvSingleChat;

    private boolean paused;

    private String mediaType = "video";

    @Override
    public Button getBtnDial() {
        return btnDial;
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
    public String getTitleString() {
        // The "腾讯" prefix is added only while AQSHApplication.showSdkName is true; otherwise the
        // plain resource title is used.
        return AQSHApplication.showSdkName ? "腾讯" + getString(R.string.video_chat_title) : getString(R.string.video_chat_title);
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
    protected void initRongYunSDK() {
    }

    @Override
    protected void initViews() {
        // The super call runs before the lookups. Any id not found in the layout leaves its field
        // null, because findViewById returns null.
        super.initViews();
        llGroupChat = (LinearLayout) findViewById(R.id.dial_act_ll_group_chat);
        llSingleChat = (LinearLayout) findViewById(R.id.dial_act_ll_single_chat);
        tvGroupChat = (TextView) findViewById(R.id.dial_act_tv_group_chat);
        tvSingleChat = (TextView) findViewById(R.id.dial_act_tv_single_chat);

        btnDial = (Button) findViewById(R.id.act_pre_video_chat_zxw_btn_dial);
        // A current device must exist whenever the tips view is present, since its nickname is
        // read without a null check.
        Device currentDevice = getApp().getCurrentDevice();
        TextView tvTips = (TextView) findViewById(R.id.act_pre_video_chat_zxw_tv_tips);
        // The tips view is optional, so when the layout lacks it the text is skipped instead of
        // failing.
        if (tvTips != null) {
            tvTips.setText(getString(R.string.act_dial_txt_contact_whit, currentDevice.nickname));
        }
    }

    @Override
    public boolean isPermissionDenied() {
        // Exposes the inherited isPermissionDenied field through the view interface.
        return isPermissionDenied;
    }

    @Override
    public void notifyServer(String roomId, int callType, String userSig) {
        // Forwards roomId, callType and userSig to the base class unchanged.
        notifyServerToStartVideoChat(roomId, callType, userSig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the room-check service started in onStart.
        Intent intent = new Intent(this, VideoRoomCheckService.class);
        // The stop is delivered through startService with the stop action string, pairing with the
        // start action sent in onStart.
        intent.setAction("action.room.check.stop");
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onStart() {
        // onStart runs on every return to the foreground, so the start action may arrive several
        // times before the single stop sent in onDestroy.
        super.onStart();
        Intent intent = new Intent(this, VideoRoomCheckService.class);
        intent.setAction("action.room.check.start");
        startService(intent);
    }

    @Override
    public void onVideoCall(String targetId) {
    }

    @Override
    public void onVideoCall(String group, String targetId) {

    }

    @Override
    public void requestPermissionByManual() {
        // Delegates directly to the base class's requestPermission.
        super.requestPermission();
    }

    @Override
    public void startVideoChat(int roomType, String uid, String roomId) {
        // When mAction is null the request is dropped silently, with no error or retry.
        if (mAction != null) {
            mAction.startVideoChat(roomType, uid, roomId);
        }
    }


    @Override
    public IDialChatAction getAction() {
        // Creates a new DialChatPresenter on each call, passing this activity as its view.
        return new DialChatPresenter(this);
    }

    @Override
    public boolean isVideoActivity() {
        return false;
    }

    @Override
    public Button getBtnZxwDial() {
        // Always returns null, so callers must check for null and use getBtnDial for this screen's
        // button.
        return null;
    }

    @Override
    public int getLayoutId() {
        // Every id looked up in initViews is expected in this layout; any that is absent leaves
        // its field null.
        return R.layout.activity_pre_video_chat_zxw;
    }
}
