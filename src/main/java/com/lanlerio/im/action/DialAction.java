/*
 * Presenter behind the dial screen, which starts either a one-to-one or a group video call for the
 * current device. onCreate attaches click listeners, shows a tip naming the device, and asks the
 * server how many people are in the device's rooms so the group-chat label can change. A click
 * builds a room id and passes it to the view's notifyServer. startVideoChat then records the chat
 * type and runs the entry chain: start, loadToken (a cached or freshly fetched IM token),
 * connectIM, and finally enterVideoChat, which opens the matching call activity. The fields
 * isEntering and isDestroy are shared with the asynchronous callbacks, so an entry only runs once
 * and no UI is touched after destruction.
 */
package com.lanlerio.im.action;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.RongYunSDK;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.activities.VideoChatActivity;
import com.lanlerio.im.activities.VideoGroupChatActivity;
import com.lanlerio.im.base.IDialChatAction;
import com.lanlerio.im.base.IDialChatView;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.securitysdk.response.RYBaseResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.event.device.DeviceEvent;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;

public class DialAction extends BaseAction<IDialChatView> implements IDialChatAction, View.OnClickListener {

    /**
     * Room id in the form "<did>_group" or "<did>_<loginname>". It is written by onClick and by
     * startVideoChat, registered in setOnTalking when connecting, and sent to the call activity as
     * the RoomId extra.
     */
    private String roomId;
    /**
     * Set only in onDestroy. The connect callbacks read it to avoid showing dialogs, retrying or
     * launching activities after the screen has gone.
     */
    private boolean isDestroy;

    /**
     * 当前聊天类型
     */
    private String chatType;

    /**
     * True from start() until the activity launches or a token or connection failure resets it.
     * While it is true, further start() calls skip loadToken, so overlapping token requests and
     * connections are avoided.
     */
    private boolean isEntering;

    public DialAction(IDialChatView view) {
        super(view);
    }

    /**
     * Flag 0 selects a one-to-one call and flag 1 a group call, and both then run start(). Any
     * other flag still stores roomId but starts nothing and leaves chatType unchanged.
     */
    @Override
    public void startVideoChat(int flag, String roomId, String ticket) {
        this.roomId = roomId;
        LogHelper.info("roomId:" + this.roomId);
        switch (flag) {
            case 0:
                // 单聊
                chatType = "0";
                start();
                break;

            case 1:
                // 群聊
                chatType = "1";
                start();
                break;
        }
    }

    @Override
    public String getTicket() {
        return null;
    }

    /**
     * Parses the room-count JSON and rewrites the group-chat label. Parsing goes no further when
     * the result is empty, when status is not 1, or when data is null or empty. For example, an
     * entry with type "1" and count 3 shows the join text, while type "1" with count 0 shows the
     * launch text.
     */
    private void checkCountingResult(String result) {
        LogHelper.info("检查房间结果：" + result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Gson gson = new Gson();
        VideoRoomCheckService.CheckOnlineResponse resp = gson.fromJson(result,
                VideoRoomCheckService.CheckOnlineResponse.class);
        if (resp.status != 1) {
            LogHelper.error("房间人数检查异常" + " status" + resp.status + " " + resp.msg);
            return;
        }
        if (resp.data == null || resp.data.size() <= 0) {
            LogHelper.error("房间人数检查异常" + " 数据为空");
            return;
        }
        // The one-to-one room number is compared as "<did>_<loginname>", the same form onClick
        // builds.
        AQSHApplication app = AQSHApplication.getInstance();
        Device device = app.getCurrentDevice();
        for (VideoRoomCheckService.RoomInfo data : resp.data) {
            if (null != data && data.count > 0) {
                if ("0".equals(data.type)) {
                    // 单聊状态
                    if ((device.did + "_" + app.getCurrentUser().loginname).equals(data.room_num)) {
                    }
                } else if ("1".equals(data.type)) {
                    // 群聊状态
                    TextView tvGroupChat = mView.getTvGroupChat();
                    // The group label view may be absent from the layout, so it is null-checked
                    // before each update.
                    if (null != tvGroupChat)
                        tvGroupChat.setText(R.string.act_dial_txt_join_group);
                }
            } else {
                if (null != data && "1".equals(data.type)) {
                    // 群聊状态
                    TextView tvGroupChat = mView.getTvGroupChat();
                    if (null != tvGroupChat)
                        tvGroupChat.setText(R.string.act_pre_video_chat_txt_launch);
                }
            }
        }
    }

    /**
     * Posts ry_findDidRoomCountInfo for the current device. Failures and errors are only logged,
     * so the group label keeps its layout text. A successful response goes on to
     * checkCountingResult.
     */
    private void checkRoom() {
        Device currentDevice = AQSHApplication.getInstance().getCurrentDevice();
        HashMap<String, Object> param = new HashMap<>();
        param.put("did", currentDevice.did);
        // The current time in milliseconds is sent with each request, which makes every signed
        // request body differ from the last.
        param.put("timestamppp", System.currentTimeMillis());
        ApiRequest.newBuilder()
                .setParams(param)
                .setApiName("ry_findDidRoomCountInfo")
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        LogHelper.info("检查房间信息失败 " + msg);
                    }
                })
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int error, String msg) {
                        LogHelper.info("检查房间信息错误 " + msg + " " + error);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        checkCountingResult(result);
                    }
                })
                .build()
                .postBySign();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each clickable view is optional, so a listener is attached only to the views this layout
        // provides.
        if (null != mView.getLlGroupChat())
            mView.getLlGroupChat().setOnClickListener(this);
        if (null != mView.getLlSingleChat())
            mView.getLlSingleChat().setOnClickListener(this);
        if (null != mView.getBtnZxwDial())
            mView.getBtnZxwDial().setOnClickListener(this);
        // The device nickname is wrapped in a green font tag between the two tip strings, and
        // Html.fromHtml turns that markup into styled text for the one-to-one label.
        String nickName = mView.getApp().getCurrentDevice().nickname;
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.act_dial_action_dial_tip1))
                .append("<font color='#2DC786'>")
                .append(nickName).append("</font>")
                .append(getString(R.string.act_dial_action_dial_tip2));
        TextView tvSingleChat = mView.getTvSingleChat();
        if (null != tvSingleChat)
            tvSingleChat.setText(Html.fromHtml(sb.toString()));
        // Fetches room counts once per creation, so the group label reflects whether a group call
        // is already running.
        checkRoom();
    }

    @Override
    public void onClick(View v) {
        // Every click is blocked while the view reports a denied permission, and a dialog offering
        // a manual grant is shown instead.
        if (mView.isPermissionDenied()) {
            showPermissionDeniedTips();
            return;
        }
        switch (v.getId()) {
            case R.id.dial_act_ll_group_chat:

                // The group room is shared per device. For example, did "123" gives room
                // "123_group", sent with type 1.
                roomId = mView.getApp().getCurrentDevice().did + "_" + "group";
                mView.notifyServer(roomId, 1, null);
                break;

            // The dial button and the single-chat item share one path. For example, did "123" and
            // loginname "u1" give "123_u1", sent with type 0.
            case R.id.act_pre_video_chat_zxw_btn_dial:
            case R.id.dial_act_ll_single_chat:

                AQSHApplication app = mView.getApp();
                roomId = app.getCurrentDevice().did + "_" + app.getCurrentUser().loginname;
                mView.notifyServer(roomId, 0, null);
                break;
        }
    }

    /**
     * Rapid repeated taps are dropped before anything else. After that, the log check runs, and
     * loadToken(true) runs only when no entry is already in progress.
     */
    private void start() {
        // 防止快速点击
        if (AppHelper.isRapidRepeat()) return;
        RongYunSDK.checkLogEnable();

        // 先做Token检查
        if (!isEntering) {
            isEntering = true;
            loadToken(true);
        }
    }

    /**
     * Returns null when the view or its context is missing, so callers may receive a null text.
     */
    private String getString(int resId) {
        if (null == mView || null == mView.getContext()) return null;
        return mView.getContext().getString(resId);
    }

    /**
     * Tokens are cached per device id in VideoConfig. If there is no cached token, one is
     * requested from ry_voiptoken with uid "p_<uniqueid>", and the reply goes to
     * handleTokenLoadedResult. With a cached token, connectIM runs only when isEnterRoom is true.
     */
    private void loadToken(final boolean isEnterRoom) {
        Device currentDevice = AQSHApplication.getInstance().getCurrentDevice();
        String token = VideoConfig.getInstance().getToken(currentDevice.did);
        if (TextUtils.isEmpty(token)) {
            // 无本地Token信息，先去服务器拿token
            String userId = "p_" + mView.getApp().getCurrentUser().uniqueid;
            HashMap<String, Object> params = new HashMap<>();
            params.put("uid", userId);
            params.put("flag", 396);
            params.put("timestamppp", System.currentTimeMillis());
            params.put("language", ApiClient.getLanguage());
            params.put("rtcversion", "3.0");
            ApiRequest.newBuilder()
                    .setApiName("ry_voiptoken")
                    .setParams(params)
                    .setFailureCallback(new FailureCallback() {
                        @Override
                        public void onFailure(String msg) {
                            // Resetting the guard lets the user tap again after a failed token
                            // request.
                            isEntering = false;
                            LogHelper.error(msg);
                        }
                    })
                    .setErrorCallback(new ErrorCallback() {
                        @Override
                        public void onError(int error, String msg) {
                            isEntering = false;
                            LogHelper.error(error + ":" + msg);
                        }
                    }).setSuccessCallback(new SuccessCallback() {
                @Override
                public void onSuccess(String result) {
                    handleTokenLoadedResult(result, isEnterRoom);
                }
            }).build().postBySign();
        } else {
            // With isEnterRoom false and a cached token, nothing more happens, because the caller
            // only wanted the token to be available.
            if (isEnterRoom) {
                // 将本地的Token信息用于连接服务器
                connectIM(token);
            }
        }

    }

    /**
     * Code 200 means msg carries the token, which is saved for the current device and used to
     * connect when isEnterRoom is true. Code 402 and every other code release the guard, drop the
     * cached token, post a DeviceEvent for the device and show a toast. For 402 the toast is a
     * network-error text; other codes show "code:msg".
     */
    private void handleTokenLoadedResult(String result, boolean isEnterRoom) {
        LogHelper.printKeyValue("ry_voiptoken", result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        final Gson gson = new Gson();
        RYBaseResponse resp = gson.fromJson(result, RYBaseResponse.class);
        switch (resp.code) {
            case 200:
                // 成功：保存获取的token
                VideoConfig.getInstance().setToken(resp.msg, mView.getApp().getCurrentDevice().did);
                if (isEnterRoom) {
                    // 将获取的Token信息用于连接服务器
                    connectIM(resp.msg);
                }
                break;

            case 402:
                isEntering = false;
                VideoConfig.getInstance().clearToken(mView.getApp().getCurrentDevice().did);
                DeviceEvent.post(mView.getApp().getCurrentDevice());
                mView.showShortToast(R.string.act_video_chat_net_error_tips);
                break;

            default:
                isEntering = false;
                VideoConfig.getInstance().clearToken(mView.getApp().getCurrentDevice().did);
                DeviceEvent.post(mView.getApp().getCurrentDevice());
                mView.showShortToast(resp.code + ":" + resp.msg);
                break;
        }
    }

    /**
     * The talking flag is set with the room id before connecting, and the failure callbacks clear
     * it again. If the IM client is already connected, the loading dialog and connect call are
     * skipped.
     */
    private void connectIM(String token) {
        VideoConfig.getInstance().setOnTalking(true, roomId);
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            // 已连接则直接进入视频聊天
            enterVideoChat();
        } else {
            mView.showLoadingDialog();
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    isEntering = false;
                    LogHelper.info("connectIM()->onTokenIncorrect()");
                    VideoConfig.getInstance().setOnTalking(false, "");
                    VideoConfig.getInstance().clearToken(mView.getApp().getCurrentDevice().did);

                    if (!isDestroy) {
                        mView.closeDialog();
                        mView.showShortToast("IM token incorrect，please try again!");
                        loadToken(false);
                    }
                }

                @Override
                public void onSuccess(String userid) {
                    LogHelper.info("connectIM()->onSuccess()");
                    mView.closeDialog();
                    if (!isDestroy)
                        enterVideoChat();
                    else
                        VideoConfig.getInstance().setOnTalking(false, "");
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                    isEntering = false;
                    LogHelper.info("connectIM()->onError() errorCode=" + e.getValue() + "  msg=" + e.getMessage());
                    if (!isDestroy) {
                        if (RongIMClient.ErrorCode.CONNECTED == e) {
                            enterVideoChat();
                        } else {
                            // 初始化通话状态标志
                            VideoConfig.getInstance().setOnTalking(false, "");

                            mView.closeDialog();
                            mView.showShortToast("IM connect error ，errorCode=" + e.getValue() + "  msg=" + e.getMessage());
                        }

                    } else {
                        VideoConfig.getInstance().setOnTalking(false, "");
                    }
                }
            });
        }
    }

    /**
     * A pause action is sent to VideoRoomCheckService first, so background room checks stop while
     * the call runs. chatType "1" opens the group activity and anything else opens the one-to-one
     * activity. The same five extras go to both activities.
     */
    private void enterVideoChat() {
        // 先暂停后台视频房间检查Service
        Intent intent = new Intent(mView.getActivity(), VideoRoomCheckService.class);
        intent.setAction("action.room.check.pause");
        mView.getActivity().startService(intent);

        User user = mView.getApp().getCurrentUser();
        String userName = user.loginname;
        String deviceId = "p_" + user.uniqueid;
        // 到此，与服务器连接成功，可以进到视频房间
        if ("1".equals(chatType)) {
            // 群聊
            intent = new Intent(mView.getActivity(), VideoGroupChatActivity.class);
        } else {
            // 单聊
            intent = new Intent(mView.getActivity(), VideoChatActivity.class);
        }
        intent.setAction("lanlerio.act.action.Dial");
        intent.putExtra("lanlerio.io.RoomId", roomId);
        intent.putExtra("lanlerio.io.UserName", userName);
        intent.putExtra("lanlerio.io.DeviceId", deviceId);
        intent.putExtra("lanlerio.io.did", mView.getApp().getCurrentDevice().did);
        intent.putExtra("lanlerio.io.RoomType", chatType);
        // The guard is released just before launching, so returning to this screen allows a new
        // call.
        isEntering = false;
        mView.getActivity().startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    /**
     * 显示权限被禁止的提示语
     */
    private void showPermissionDeniedTips() {
        SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.act_pre_video_chat_txt_permission_dialog_content));
        dialog.setTitle(getString(R.string.act_pre_video_chat_txt_permission_dialog_title));
        dialog.setBoldTitle(true);
        dialog.setEnsureText(R.string.act_pre_video_chat_txt_sure);
        dialog.setCancelText(R.string.act_pre_video_chat_txt_reject);
        dialog.setSureClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.requestPermissionByManual();
            }
        });

        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }
}
