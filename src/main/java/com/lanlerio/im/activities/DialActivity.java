/*
 * Pre-call dialing screen behind the "security/createVideoChatRoom" route. It picks one of two
 * layouts from the current device, binds the group and single chat views and a dial button, and
 * exposes them through getters to the DialAction it creates. Start requests are forwarded to that
 * action, and server notification is passed back to the base class. VideoRoomCheckService gets a
 * start action in onCreate and in every onStart, and a stop action in onDestroy.
 */
package com.lanlerio.im.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.action.DialAction;
import com.lanlerio.im.base.IDialChatAction;
import com.lanlerio.im.base.IDialChatView;
import com.lanlerio.im.base.VideoChatBaseActivity;

/**
 * @ClassName com.lanlerio.im.activities.DialActivity
 * @Description 拨号页面
 */
@Router("security/createVideoChatRoom")
public class DialActivity extends VideoChatBaseActivity<IDialChatAction> implements IDialChatView {
    /**
     * 组聊
     */
    private LinearLayout llGroupChat;
    private LinearLayout llSingleChat;
    private TextView tvGroupChat;
    private TextView tvSingleChat;
    private Button btnZxwDial;


    @Override
    public void startVideoChat(int chatType, String roomId, String video) {
        // When no action is attached, the request is dropped without notice.
        if (mAction != null) {
            mAction.startVideoChat(chatType, roomId, video);
        }
    }


    @Override
    public Button getBtnDial() {
        // This screen exposes no plain dial button, and callers get null. Only the alternate
        // layout's button is returned, through getBtnZxwDial.
        return null;
    }

    @Override
    public Button getBtnZxwDial() {
        return btnZxwDial;
    }

    @Override
    public IDialChatAction getAction() {
        return new DialAction(this);
    }

    @Override
    public int getLayoutId() {
        // The layout follows the current device: the alternate layout is used when
        // DeviceStatusUtils.isRyTwo holds. initViews runs the same test again to fill in its tips
        // text.
        if (DeviceStatusUtils.isRyTwo(getApp().getCurrentDevice())) {
            return R.layout.activity_pre_video_chat_zxw;
        }
        return R.layout.activity_pre_video_chat;
    }

    @Override
    public boolean isVideoActivity() {
        return false;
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
    protected void initViews() {
        super.initViews();
        // Views are looked up after super.initViews(). Any id missing from the chosen layout
        // leaves its field null, and the matching getter passes that null on.
        llGroupChat = findViewById(R.id.dial_act_ll_group_chat);
        llSingleChat = findViewById(R.id.dial_act_ll_single_chat);
        tvGroupChat = findViewById(R.id.dial_act_tv_group_chat);
        tvSingleChat = findViewById(R.id.dial_act_tv_single_chat);
        btnZxwDial = findViewById(R.id.act_pre_video_chat_zxw_btn_dial);
        Device device = getApp().getCurrentDevice();
        if (DeviceStatusUtils.isRyTwo(device)){
            // The tips view may be missing from the chosen layout, so it is null-checked.
            // Formatting with the device nickname is wrapped in a catch, so a failure only prints
            // a stack trace and leaves the laid-out text in place.
            TextView textView = findViewById(R.id.act_pre_video_chat_zxw_tv_tips);
            if (textView != null) {
                try {
                    textView.setText(
                            DialActivity.this.getString(R.string.act_dial_txt_contact_whit, device.nickname)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isPermissionDenied() {
        return isPermissionDenied;
    }

    @Override
    public void requestPermissionByManual() {
        // Lets the action run the base class permission request again on demand.
        super.requestPermission();
    }

    @Override
    public void onVideoCall(String fromUser) {

    }

    @Override
    public void onVideoCall(String fromUser, String mPhoneNumber) {

    }

    @Override
    public void notifyServer(String roomId, int chatType, String token) {
        // Forwards to the base class, reordering the arguments to roomId, chatType, token.
        notifyServerToStartVideoChat(roomId, chatType,token);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AQSHApplication.flagD is set, the title gets a fixed prefix; otherwise the plain
        // title resource is used.
        if (AQSHApplication.flagD){
            setTitleBarTitle("融云"+getString(R.string.video_chat_title));
        }else {
            setTitleBarTitle(R.string.video_chat_title);
        }
        // 开启服务
        Intent intent = new Intent(this, VideoRoomCheckService.class);
        // A start action is also sent in onStart, so a first launch delivers it twice in a row.
        intent.setAction("action.room.check.start");
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭服务
        Intent intent = new Intent(this, VideoRoomCheckService.class);
        intent.setAction("action.room.check.stop");
        // The stop action goes through startService, so the service receives it as an ordinary
        // start command carrying a different action.
        startService(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 打开服务
        Intent intent = new Intent(this, VideoRoomCheckService.class);
        // Sending start again here repeats it each time the screen comes back to the foreground.
        // No stop is sent in onStop, only in onDestroy.
        intent.setAction("action.room.check.start");
        startService(intent);
    }
}
