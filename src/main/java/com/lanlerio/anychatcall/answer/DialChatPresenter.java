/*
 * Runs the outgoing video-call screen. A click on the dial button builds a room id from the
 * current device and user and asks the view to notify the server. A later startVideoChat with type
 * 0 stores that call's room id and runs start. If VideoConfig already holds an IMEI for the
 * current device's did, start enters the call at once; otherwise it first fetches the IMEI with
 * the ry_findDidImeiInfo request. roomId is shared state that must be set before the IMEI reply
 * arrives, because enterVideoChat reads it then.
 */
package com.lanlerio.anychatcall.answer;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IDialChatAction;
import com.lanlerio.im.base.IDialChatView;
import com.lanlerio.im.utils.VideoConfig;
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
    private String dialType;
    private boolean destroyed;

    public DialChatPresenter(IDialChatView view) {
        super(view);
    }

    /**
     * Only a body with status 1 and a non-empty imei in its first data entry leads on: the IMEI is
     * cached under the current device's did and the call starts. An empty body returns without a
     * message. Another status shows a toast with that status. An empty list or a blank imei is
     * only logged, so no call starts.
     */
    private void handleImeiResponse(String target) {
        LogHelper.error("请求设备IMEI结果(ry_findDidImeiInfo):" + target);
        if (TextUtils.isEmpty(target)) {
            return;
        }

        IMEIResponse response = new Gson().fromJson(target, IMEIResponse.class);
        if (response.status != 1) {
            mView.showShortMessage("IMEI获取异常（" + response.status + ")");
            LogHelper.print("请求设备IMEI结果异常 Error error Code:" + response.status);
        } else {

            ArrayList<IMEIResponse.IMEIBean> data = response.data;
            if (data != null && data.size() > 0) {
                IMEIResponse.IMEIBean bean = response.data.get(0);
                if (bean != null && !TextUtils.isEmpty(bean.imei)) {
                    LogHelper.print("请求设备IMEI结果成功: imei=" + bean.imei);
                    Device device = mView.getApp().getCurrentDevice();
                    // Cached per did, so the next start for this device skips the request.
                    VideoConfig.getInstance().setImei(bean.imei, device.did);

                    enterVideoChat();
                } else {
                    LogHelper.print("请求设备IMEI结果异常 value is null:");
                }
            } else {
                LogHelper.print("请求设备IMEI结果异常 data array is empty:");
            }
        }
    }

    /**
     * Sends the did and the current time in milliseconds as a string. Error and failure show the
     * same network toast and stop there. Only success passes the body to handleImeiResponse.
     */
    private void requestImei(Device device) {
        HashMap params = new HashMap<>();
        params.put("did", device.did);
        params.put("timestamppp", String.valueOf(System.currentTimeMillis()));
        LogHelper.info("开始获取设备IMEI：" + params);
        ApiRequest.newBuilder().setParams(params).setApiName("ry_findDidImeiInfo").setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                mView.showShortMessage("网络异常");
                LogHelper.error("请求设备IMEI发生错误 Request error " + errorCode + ":" + message);
            }
        }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(String message) {
                mView.showShortMessage("网络异常");
                LogHelper.error("请求设备IMEI失败 Request failure " + message);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(String response) {

                handleImeiResponse(response);
            }
        }).build().postBySign();
    }

    private void enterVideoChat() {
        // Uses whichever roomId was set last, by onClick or by startVideoChat.
        mView.onVideoCall(roomId);
    }

    private void showPermissionDeniedTips() {
        SgAlertDialog dialog = SgAlertDialog.newInstance("您尚未授予该功能的系统权限，功能无法使用，是否现在授予？");
        dialog.setTitle("权限请求");
        dialog.setBoldTitle(true);
        dialog.setEnsureText(R.string.act_pre_video_chat_txt_sure);
        dialog.setCancelText(R.string.act_pre_video_chat_txt_reject);
        // The sure button hands over to the view's manual permission request.
        dialog.setSureClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.requestPermissionByManual();
            }
        });
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    private void start() {
        //防止重复点击
        if (AppHelper.isRapidRepeat()) {
            return;
        }

        Device device = mView.getApp().getCurrentDevice();

        // 检测imei
        if (TextUtils.isEmpty(VideoConfig.getInstance().getImei(device.did))) {
            requestImei(device);
            return;
        }

        enterVideoChat();
    }

    @Override
    public void onClick(View v) {
        // The permission check comes before the id check, so while permission is denied any click
        // only shows the dialog.
        if (mView.isPermissionDenied()) {
            showPermissionDeniedTips();
            return;
        }

        if (v.getId() == R.id.act_pre_video_chat_zxw_btn_dial) {
            AQSHApplication app = mView.getApp();
            roomId = AppHelper.getUserDeviceKey(app.getCurrentDevice(), app.getCurrentUser());
            LogHelper.info("佰锐roomid:" + roomId);

            //通知服务器
            mView.notifyServer(roomId, 0, null);
        }
    }

    /**
     * 当Activity创建时
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The listener is attached only if the view exposes a dial button.
        if (mView.getBtnDial() != null) {
            mView.getBtnDial().setOnClickListener(DialChatPresenter.this);
        }
    }

    /**
     * 销毁前收尾工作
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void startVideoChat(int type, String roomId, String ticket) {
        // Replaces the roomId built in onClick. Types other than 0 only record the id.
        this.roomId = roomId;
        LogHelper.info("佰锐roomId:" + this.roomId);
        if (type == 0) {
            dialType = "0";
            start();
        }
    }

    @Override
    public String getTicket() {
        return null;
    }
}
