/*
 * Outgoing call screen, reachable through the "security/createAnyVideoChatRoom" route. The base
 * activity builds a DialChatPresenter from getAction. The activity answers the IDialChatView
 * getters with its dial button and title, and with null for the chat views this layout lacks.
 * onStart and onDestroy send start and stop actions to VideoRoomCheckService. notifyServer and
 * startVideoChat forward to the base class and the presenter, and onVideoCall(roomId) stores the
 * room id and opens AnyChatVideoChatActivity, passing the room, the current user and the current
 * device as extras.
 */
package com.lanlerio.anychatcall;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.anychatcall.answer.DialChatPresenter;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IDialChatAction;
import com.lanlerio.im.base.IDialChatView;
import com.lanlerio.im.base.VideoChatBaseActivity;

/**
 * 用于拨号的界面
 *
 */
@Router("security/createAnyVideoChatRoom")
public class AnychatDialActivity extends VideoChatBaseActivity<IDialChatAction> implements IDialChatView {

    /**
     * Found in initViews; null until then.
     */
    private Button dialButton;

    // RoomId
    private String roomId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pre_video_chat_zxw;
    }

    @Override
    public IDialChatAction getAction() {
        return new DialChatPresenter(this);
    }


    @Override
    public Button getBtnDial() {
        return dialButton;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.video_chat_title);
    }

    @Override
    public Button getBtnZxwDial() {
        // This screen has no separate single or group chat controls, so these getters return null.
        return null;
    }

    @Override
    public LinearLayout getLlSingleChat() {
        return null;
    }

    @Override
    public TextView getTvSingleChat() {
        return null;
    }

    @Override
    public LinearLayout getLlGroupChat() {
        return null;
    }

    @Override
    public TextView getTvGroupChat() {
        return null;
    }

    @Override
    public boolean isVideoActivity() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        dialButton = (Button) findViewById(R.id.act_pre_video_chat_zxw_btn_dial);
        // device.nickname is read inside the try, so a null device is caught there and the tips
        // text is left as laid out.
        Device device = getApp().getCurrentDevice();
        TextView tvTips = (TextView) findViewById(R.id.act_pre_video_chat_zxw_tv_tips);

        if (tvTips != null) {
            try {
                tvTips.setText(
                        getString(R.string.act_dial_txt_contact_whit, device.nickname));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void notifyServer(String roomIDs, int type, String receiveId) {
        notifyServerToStartVideoChat(roomIDs, type, receiveId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the room check that onStart started.
        Intent i = new Intent(this, VideoRoomCheckService.class);
        i.setAction("action.room.check.stop");
        startService(i);
    }

    @Override
    protected void onStart() {
        // onStart runs each time the screen becomes visible, so the start action can be sent
        // several times while onDestroy sends stop once.
        super.onStart();
        Intent i = new Intent(this, VideoRoomCheckService.class);
        i.setAction("action.room.check.start");
        startService(i);
    }

    @Override
    public boolean isPermissionDenied() {
        return false;
    }

    @Override
    public void requestPermissionByManual() {

    }

    @Override
    public void onVideoCall(String roomId) {
        // Stored first because launchVideoChatActivity reads the field rather than taking a
        // parameter.
        this.roomId = roomId;
        launchVideoChatActivity();
    }


    /**
     * The two-argument form does nothing here.
     */
    @Override
    public void onVideoCall(String roomId, String deviceId) {

    }

    @Override
    public void startVideoChat(int callType, String roomId, String receiveId) {
        // Ignored if the presenter has not been created.
        if (mAction != null) {
            mAction.startVideoChat(callType, roomId, receiveId);
        }
    }


    /**
     * 启动视屏通话的 Activity
     */
    private void launchVideoChatActivity() {
        User user = getApp().getCurrentUser();
        String username = user.loginname;
        // The device-id extra is the user's uniqueid with a "p_" prefix, so 42 becomes "p_42";
        // RoomType is always "0" from this screen.
        String name = "p_" + user.uniqueid;
        Intent intent = new Intent(getContext(), AnyChatVideoChatActivity.class);
        intent.setAction("lanlerio.act.action.Dial");
        intent.putExtra("lanlerio.io.RoomId", roomId);
        intent.putExtra("lanlerio.io.UserName", username);
        intent.putExtra("lanlerio.io.DeviceId", name);
        intent.putExtra("lanlerio.io.RoomType", "0");
        intent.putExtra("lanlerio.io.did", getApp().getCurrentDevice().did);
        startActivity(intent);
    }
}
