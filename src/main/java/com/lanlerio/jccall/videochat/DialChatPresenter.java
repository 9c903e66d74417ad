/*
 * Runs the dial screen that starts a watch video call, either a dial-button call, a single chat or
 * a group chat. onCreate wires this presenter as the click listener, renders the device nickname
 * into the single-chat label and, on devices that DeviceStatusUtils.isRyFive accepts, asks the
 * server how many people are in the rooms to label the group button. onClick passes permission,
 * throttle and login checks and then hands a room key to mView.notifyServer. startVideoChat either
 * starts the ticket call flow or joins a channel through CallHelper. The ticket flow gets the
 * device IMEI from the VideoConfig cache or from the server, then calls mView.onVideoCall.
 */
package com.lanlerio.jccall.videochat;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IDialChatAction;
import com.lanlerio.im.base.IDialChatView;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.securitysdk.response.IMEIResponse;
import com.lanlerio.util.log.LogHelper;

import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class DialChatPresenter extends BaseAction<IDialChatView> implements IDialChatAction, View.OnClickListener {

    private String roomId;
    public String ticket;
    private String callType;
    private boolean singleChat;
    /**
     * Click gate for isRyFive devices: throttleClick clears it and a posted task sets it again
     * 2000 ms later, so clicks in that window are dropped with a log line.
     */
    public boolean canRequest = true;
    /**
     * 当前页面资源释放时置为true
     */
    private boolean destroyed;

    public DialChatPresenter(IDialChatView mView) {
        super(mView);
    }

    /**
     * 查询房间占用的人数
     */
    private void queryRoomCount() {
        // Called only from onCreate; the success body goes to checkCountingResult, while failure
        // and error are only logged, so the group label is left unchanged.
        AQSHApplication app = AQSHApplication.getInstance();
        Device device = app.getCurrentDevice();

        HashMap<String, Object> map = new HashMap<>();
        map.put("did", device.did);
        // Sent as a long here, whereas requestImei sends the same key as a String.
        map.put("timestamppp", System.currentTimeMillis());
        ApiRequest.newBuilder()
                .setParams(map)
                .setApiName("ry_findDidRoomCountInfo")
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        LogHelper.info("检查房间信息失败 " + msg);
                    }
                })
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        LogHelper.info("检查房间信息错误 " + msg + " " + errorCode);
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

    /**
     * 开始视频通话
     */
    private void startVideoCall(String imei) {
        // roomId is whatever was stored last, by the dial button in onClick or by startVideoChat.
        mView.onVideoCall(roomId, imei);
    }

    /**
     * Handles the ry_findDidImeiInfo reply: an empty body, a missing data array or a blank IMEI is
     * only logged and ends the flow with no call started.
     */
    private void handleImeiResponse(String result) {
        LogHelper.error("请求设备IMEI结果(ry_findDidImeiInfo):" + result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Gson gson = new Gson();
        IMEIResponse response = gson.fromJson(result, IMEIResponse.class);
        // Any status other than 1 is shown to the user together with its code, e.g. "IMEI获取异常（0)".
        if (response.status != 1) {
            mView.showShortMessage("IMEI获取异常（" + response.status + ")");
            LogHelper.print("请求设备IMEI结果异常 Error error Code:" + response.status);
        } else {
            ArrayList<IMEIResponse.IMEIBean> data = response.data;
            if (data == null || data.size() <= 0) {
                LogHelper.print("请求设备IMEI结果异常 data array is empty:");
                return;
            }
            // Only the first entry is used; any further entries are ignored.
            IMEIResponse.IMEIBean imeiBean = response.data.get(0);
            if (imeiBean == null || TextUtils.isEmpty(imeiBean.imei)) {
                LogHelper.print("请求设备IMEI结果异常 value is null:");
                return;
            }

            LogHelper.print("请求设备IMEI结果成功: imei=" + imeiBean.imei);
            Device device = mView.getApp().getCurrentDevice();
            // Caching the IMEI under the device did lets the next start() call skip the network
            // request.
            VideoConfig.getInstance().setImei(imeiBean.imei, device.did);
            startVideoCall(imeiBean.imei);
        }
    }

    private void throttleClick(View view) {
        // Cleared before the delay is posted, so a second click in the same frame is already
        // blocked; the reset runs on the clicked view's message queue.
        canRequest = false;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                canRequest = true;
            }
        }, 2000L);
    }

    private void requestImei(Device device) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("did", device.did);
        map.put("timestamppp", String.valueOf(System.currentTimeMillis()));
        LogHelper.info("开始获取设备IMEI：" + map);
        // Error and failure both show the same connect-exception message; only a success body
        // reaches handleImeiResponse.
        ApiRequest.newBuilder().setParams(map).setApiName("ry_findDidImeiInfo").setErrorCallback(
                new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        mView.showShortMessage(R.string.video_chat_txt_connect_exception);
                        LogHelper.error("请求设备IMEI发生错误 Request error " + errorCode + ":" + errorMsg);
                    }
                }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(String msg) {
                mView.showShortMessage(R.string.video_chat_txt_connect_exception);
                LogHelper.error("请求设备IMEI失败 Request failure " + msg);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                handleImeiResponse(result);
            }
        }).build().postBySign();
    }

    /**
     * Parses the room-count reply; only status 1 with a non-empty data array changes any UI, and
     * null entries are skipped.
     */
    private void checkCountingResult(String result) {
        LogHelper.info("检查房间结果：" + result);
        if (TextUtils.isEmpty(result)) {
            return;
        }

        Gson gson = new Gson();
        VideoRoomCheckService.CheckOnlineResponse response = gson.fromJson(
                result, VideoRoomCheckService.CheckOnlineResponse.class);

        if (response.status != 1) {
            LogHelper.error("房间人数检查异常 status" + response.status + " " + response.msg);
        } else {
            ArrayList<VideoRoomCheckService.RoomInfo> data = response.data;

            if (data == null || data.size() <= 0) {
                LogHelper.error("房间人数检查异常 数据为空");
                return;
            }

            AQSHApplication app = AQSHApplication.getInstance();
            Device device = app.getCurrentDevice();

            for (VideoRoomCheckService.RoomInfo roomInfo : response.data) {
                if (roomInfo == null) {
                    continue;
                }

                // Per room: for a group room (type "1") a count above 0 switches the group label
                // to the join text and a count of 0 to the launch text; entries of other types
                // leave the UI as it is.
                if (roomInfo.count > 0) {

                    if ("0".equals(roomInfo.type)) { //单聊
                        String roomNumSingle = device.did + "_" + app.getCurrentUser().loginname;
                        roomNumSingle.equals(roomInfo.room_num);
                    } else if ("1".equals(roomInfo.type)) {
                        //群聊
                        TextView ivGroupStatus = mView.getTvGroupChat();
                        if (ivGroupStatus != null) {
                            ivGroupStatus.setText(R.string.act_pre_video_chat_txt_join);
                        }
                    }
                } else {
                    if ("1".equals(roomInfo.type)) {
                        //群聊
                        TextView ivGroupStatus = mView.getTvGroupChat();
                        if (ivGroupStatus != null) {
                            ivGroupStatus.setText(R.string.act_pre_video_chat_txt_launch);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the view or its activity is gone, so callers must tolerate a null string.
     */
    private String getString(int resId) {
        if (mView == null || mView.getActivity() == null) {
            return null;
        }
        return mView.getActivity().getString(resId);
    }

    /**
     * 显示权限不足的提示
     */
    private void showPermissionDeniedTips() {
        // Tapping the confirm button hands over to mView.requestPermissionByManual; the title and
        // button texts come from resources.
        String content = "您尚未授予该功能的系统权限，功能无法使用，是否现在授予？";
        SgAlertDialog dialog = SgAlertDialog.newInstance(content);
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
        dialog.show(mView.getSupportFragmentManager(), "");
    }

    /**
     * 开始视频通话流程
     */
    private void start() {
        // Drops repeated triggers that AppHelper.isRapidRepeat reports as too quick.
        if (AppHelper.isRapidRepeat()) {
            return;
        }
        Device device = mView.getApp().getCurrentDevice();
        // IMEIs are cached per device did, so switching devices never reuses another device's
        // value.
        String imei = VideoConfig.getInstance().getImei(device.did);
        if (!TextUtils.isEmpty(imei)) {
            LogHelper.info("使用缓存设备IMEI:" + imei);
            startVideoCall(imei);
        } else {
            requestImei(device);
        }
    }

    public boolean isSingleChat() {
        return singleChat;
    }

    @Override
    public String getTicket() {
        return this.ticket;
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order: permission, throttle, feature init, login; only a click that
        // passes all of them reaches the switch.
        if (mView.isPermissionDenied()) {
            showPermissionDeniedTips();
            return;
        }

        // The throttle lock is taken before the init and login checks, so a click rejected by
        // those checks still blocks the next 2 seconds.
        if (DeviceStatusUtils.isRyFive(mView.getApp().getCurrentDevice())) {
            if (!canRequest) {
                LogHelper.info("上次点击结果还未返回");
                return;
            }
            throttleClick(v);
        }

        if (!AQSHApplication.featureEnabled) {
            mView.showShortToast("init fail");
            CallHelper.uploadLogs(mView.getApp().getCurrentUser());
            return;
        }

        // When the login check has not passed, this retries the login, tells the user the
        // connection failed and uploads logs; the click is dropped, so the user has to tap again.
        if (!AQSHApplication.jfChecked) {
            CallHelper.loginToJc(AQSHApplication.getInstance()
                    .getCurrentUser());
            mView.showShortMessage(R.string.video_chat_connecting_fail);
            CallHelper.uploadLogs(mView.getApp().getCurrentUser());
            return;
        }

        switch (v.getId()) {
            case R.id.act_pre_video_chat_zxw_btn_dial: {
                AQSHApplication app = mView.getApp();
                Device device = app.getCurrentDevice();
                roomId = AppHelper.getUserDeviceKey(device, app.getCurrentUser());
                // Device did plus whole seconds, e.g. did "D1" at 12345678 ms gives "D1_12345";
                // two clicks in the same second give the same id.
                String callId = device.did + "_" + (System.currentTimeMillis() / 1000);

                // Type 0 marks a single-user room; only this dial path sends a call id, and the
                // group and single-chat buttons pass null.
                mView.notifyServer(roomId, 0, callId);
                return;
            }

            case R.id.dial_act_ll_group_chat: {
                //群聊
                String s = AppHelper.getSafeGroupKey(mView.getApp().getCurrentDevice());
                // Group rooms are reported with type 1 and a key built from the device alone.
                mView.notifyServer(s, 1, null);
                return;
            }
            case R.id.dial_act_ll_single_chat: {
                //单聊
                String s = AppHelper.getSafeUserDeviceKey(mView.getApp().getCurrentDevice(), mView.getApp().getCurrentUser());
                mView.notifyServer(s, 0, null);
                return;
            }
        }

    }


    @Override
    public void onCreate() {
        super.onCreate();

        // Each view may be missing from the layout, so listeners are attached only to the views
        // that exist.
        if (mView.getBtnZxwDial() != null) {
            mView.getBtnZxwDial().setOnClickListener(this);
        }

        if (mView.getLlGroupChat() != null) {
            mView.getLlGroupChat().setOnClickListener(this);
        }

        if (mView.getLlSingleChat() != null) {
            mView.getLlSingleChat().setOnClickListener(this);
        }

        //昵称
        Device device = mView.getApp().getCurrentDevice();
        String nickname = device.nickname;
        // Builds HTML so that only the nickname is colored green, e.g. tip1 + "<font
        // color='#2DC786'>Tom</font>" + tip2.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.act_dial_action_dial_tip1));
        sb.append("<font color='#2DC786'>");
        sb.append(nickname);
        sb.append("</font>");
        sb.append(getString(R.string.act_dial_action_dial_tip2));

        TextView tvSingleChat = mView.getTvSingleChat();

        if (tvSingleChat != null) {
            CharSequence html = Html.fromHtml(sb.toString());
            tvSingleChat.setText(html);
        }

        // The room-count query applies only to devices that isRyFive accepts; other devices keep
        // the label as laid out.
        if (DeviceStatusUtils.isRyFive(device)) {
            queryRoomCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the presenter as released once the base teardown has run.
        destroyed = true;
    }

    @Override
    public void startVideoChat(int channelType, String roomId, String ticket) {
        // Stored before branching so the ticket flow's later startVideoCall uses this room id.
        this.roomId = roomId;

        LogHelper.info("菊风roomId:" + this.roomId + ",ticket:" + ticket);

        // A non-empty ticket takes precedence over channelType and always runs the single-chat
        // IMEI flow; without a ticket only channel types 0 and 1 act, and any other value does
        // nothing.
        if (!TextUtils.isEmpty(ticket)) {

            //单聊
            callType = "0";
            this.ticket = ticket;
            start();
        } else if (channelType == 0) {
            LogHelper.info("菊风展讯单聊");
            singleChat = true;
            // An empty room id only shows a toast; if joining fails, leaveChannel is called to
            // back out of the attempt.
            if (!TextUtils.isEmpty(roomId)) {
                //单聊
                if (!CallHelper.joinChannel(roomId,
                        mView.getApp().getCurrentUser().loginname)) {
                    LogHelper.info("菊风进房失败");
                    CallHelper.leaveChannel();
                }
            } else {
                mView.showShortToast("roomid is null");
            }
        } else if (channelType == 1) {
            LogHelper.info("菊风群聊");
            singleChat = false;
            // Same join-then-leave-on-failure rule as the single chat, joined under the current
            // user's login name.
            if (!TextUtils.isEmpty(roomId)) {
                //群聊
                if (!CallHelper.joinChannel(roomId, mView.getApp()
                        .getCurrentUser().loginname)) {
                    LogHelper.info("菊风进房失败");
                    CallHelper.leaveChannel();
                }
            } else {
                mView.showShortToast("roomid is null");
            }

        }
    }
}
