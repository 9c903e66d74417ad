/*
 * Drives the dial screen that starts an outgoing video call to the current device. The dial click
 * builds a room key and passes it to the view's notifyServer. startVideoChat stores the room id
 * and type, then calls start. start takes the IMEI cached in VideoConfig for the device's did, or
 * fetches it from ry_findDidImeiInfo and caches it. It then pauses the room-check service and
 * requests the room key. A successful key response with TRTC parameters becomes a JSON string, and
 * TxVideoChatActivity is opened with it and the room id, type, user name and did as extras.
 */
package com.lanlerio.txcall.action;

import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TRTCParamsDataEntry;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IDialChatAction;
import com.lanlerio.im.base.IDialChatView;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.securitysdk.response.IMEIResponse;
import com.lanlerio.securitysdk.response.TxRoomKeyResponse;
import com.lanlerio.txcall.TxVideoChatActivity;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.ErrorHandlerAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DialChatPresenter extends BaseAction<IDialChatView> implements IDialChatAction, View.OnClickListener {

    public String ticket;

    private boolean destroyed;

    /**
     * Written by both onClick (the user-device key) and startVideoChat (the ticket), so
     * launchVideoChat sends whichever was written last as the RoomId extra.
     */
    private String roomId;
    /**
     * Null until startVideoChat sets it to "0"; passed unchanged as the RoomType extra.
     */
    private String roomType;

    public DialChatPresenter(IDialChatView view) {
        super(view);
    }

    /**
     * Sends VideoRoomCheckService a started-service intent with the pause action, then requests
     * the room key at once without waiting on the service. Both branches of start reach the key
     * request through here.
     */
    private void pauseRoomCheck(final String imei){
        Intent intent = new Intent(mView.getActivity(), VideoRoomCheckService.class);
        intent.setAction("action.room.check.pause");
        mView.getActivity().startService(intent);
        requestRoomKey(imei);
    }

    private void requestRoomKey(String imei){

        // The loading dialog opened here is closed by both the success handler and the error
        // handler, so either outcome dismisses it.
        mView.showLoadingDialog();

        LogHelper.info("imei:" + imei);

        // The request runs on the io scheduler and is observed on the main thread because both
        // handlers touch the view. The did is read from the app's current device at call time.
        Subscription subscribe = ApiClient.getTxRoomKey(mView.getApp().getCurrentDevice().did, imei)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DetailedResponseStatusHandler<TxRoomKeyResponse>(mView) {
                    // Only status 1 with non-null TRTCParamsData goes on to the call. Status 1
                    // with null data, and any other status, fall through to a toast of the server
                    // message.
                    @Override
                    public void accept(TxRoomKeyResponse response) {
                        DialChatPresenter.this.mView.closeDialog();
                        LogHelper.info("is NUll:" + (response.TRTCParamsData == null));
                        if (response.status == 1) {
                            TRTCParamsDataEntry txDatas = response.TRTCParamsData;
                            if (txDatas != null) {
                                try {
                                    parseTrtcParams(txDatas);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                        DialChatPresenter.this.mView.showShortToast(response.message);
                    }
                }, new ErrorHandlerAction(mView) {
                    // Errors only dismiss the dialog here; this override shows no toast.
                    @Override
                    public void call(Throwable throwable) {
                        DialChatPresenter.this.mView.closeDialog();
                    }
                });

        registerSubscription("getX2pInfo",subscribe);
    }

    /**
     * Receives the raw body of ry_findDidImeiInfo. An empty body returns silently, and a status
     * other than 1 shows a toast with that status. Otherwise only the first data entry is used. An
     * empty list or a blank imei only logs, so the call stops without telling the user.
     */
    private void handleImeiResponse(String result){

        LogHelper.error("请求设备IMEI结果(ry_findDidImeiInfo):" + result);

        if(TextUtils.isEmpty(result)){
            return;
        }
        IMEIResponse response = new Gson().fromJson(result, IMEIResponse.class);
        String imei = null;
        if(response.status != 1){
            mView.showShortToast("IMEI get exception（" + response.status + ")");
            LogHelper.print("请求设备IMEI结果异常 Error error Code:" + response.status);
        }else{
            ArrayList<IMEIResponse.IMEIBean> data = response.data;
            if(data != null && data.size() > 0){
                IMEIResponse.IMEIBean bean = response.data.get(0);
                if (bean != null && !TextUtils.isEmpty(bean.imei)){
                    imei = bean.imei;
                    LogHelper.print("请求设备IMEI结果成功: imei=" + imei);
                    AQSHApplication app = mView.getApp();
                    //保存imei
                    Device device = app.getCurrentDevice();
                    // Caching the imei per did lets the next start skip the lookup and go straight
                    // to pauseRoomCheck.
                    VideoConfig.getInstance().setImei(bean.imei, device.did);

                    pauseRoomCheck(imei);
                }else{
                    LogHelper.print("请求设备IMEI结果异常 value is null:");
                }
            }else{

                LogHelper.print("请求设备IMEI结果异常 data array is empty:");
            }
        }
    }

    /**
     * Reached only with a non-null entry. When TRTCParams is present the call is launched. When it
     * is absent, the toast shows the request id with the error message and code if Error is set,
     * or a fixed text if Error is null. Any exception, including one from JSONObject.put, becomes
     * a "txInfo parse error" toast.
     */
    private void parseTrtcParams(TRTCParamsDataEntry txMsg) {

        LogHelper.info("解析腾讯消息：" + txMsg.TRTCParams);

        try {
            String paramsString;
            // The five TRTC fields are packed into one JSON string. launchVideoChat then sends
            // this string as the "lanlerio.io.DeviceId" extra.
            if (txMsg.TRTCParams != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("SdkAppId", txMsg.TRTCParams.SdkAppId);
                jsonObject.put("UserId", txMsg.TRTCParams.UserId);
                jsonObject.put("UserSig", txMsg.TRTCParams.UserSig);
                jsonObject.put("StrRoomId", txMsg.TRTCParams.StrRoomId);
                jsonObject.put("PrivateMapKey", txMsg.TRTCParams.PrivateMapKey);
                paramsString = jsonObject.toString();

                LogHelper.info("paramsString length:" + paramsString.length());
                launchVideoChat(paramsString);
            } else {

                if (txMsg.Error != null){
                    LogHelper.info("腾讯信息请求异常：" + txMsg.Error);
                    // Example: RequestId "r1", Message "m" and Code "c" give
                    // "r1,errMsg:m,errorCode:c".
                    mView.showShortToast(String.format("%s,errMsg:%s,errorCode:%s",txMsg.RequestId,txMsg.Error.Message,txMsg.Error.Code));
                }else{
                    LogHelper.info("腾讯信息为null：");
                    mView.showShortToast("txMsg is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mView.showShortToast("txInfo parse error");
        }
    }

    /**
     * Posts a signed request with the did and the current time in milliseconds, as a string, under
     * "timestamppp". The error and failure callbacks show the same network-error toast. Success
     * passes the body to handleImeiResponse. No loading dialog is shown for this step.
     */
    private void requestDeviceImei(Device currentDevice){

        //获取设备IMEI
        Map<String, Object> params = new HashMap<>();
        params.put("did", currentDevice.did);
        params.put("timestamppp", String.valueOf(System.currentTimeMillis()));

        LogHelper.info("开始获取设备IMEI：" + params);

        ApiRequest.newBuilder()
                .setParams(params)
                .setApiName("ry_findDidImeiInfo")
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int i, String s) {
                        mView.showShortToast(R.string.act_video_chat_net_error_tips);
                        LogHelper.error("请求设备IMEI发生错误 Request error " + i + ":" + s);
                    }
                }).setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String s) {
                        mView.showShortToast(R.string.act_video_chat_net_error_tips);
                        LogHelper.error("请求设备IMEI失败 Request failure " + s);
                    }
                }).setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String result) {
                        handleImeiResponse(result);
                    }
                })
                .build()
                .postBySign();
    }

    /**
     * Starts the activity with the "lanlerio.act.action.Dial" action. The user name comes from the
     * current user's loginname and the did from the current device, both read at launch time.
     */
    private void launchVideoChat(String paramsString) {//无跳转条件，直接跳转到视频通话界面

        Intent intent;
        String deviceId;
        String userName;

        userName = mView.getApp().getCurrentUser().loginname;
        intent = new Intent(mView.getActivity(), TxVideoChatActivity.class);
        deviceId = paramsString;

        intent.setAction("lanlerio.act.action.Dial");
        intent.putExtra("lanlerio.io.DeviceId", deviceId);
        intent.putExtra("lanlerio.io.RoomId", roomId);
        intent.putExtra("lanlerio.io.UserName", userName);
        intent.putExtra("lanlerio.io.RoomType", roomType);
        intent.putExtra("lanlerio.io.did", mView.getApp().getCurrentDevice().did);
        mView.getActivity().startActivity(intent);
    }

    /**
     * Confirming the prompt calls the view's requestPermissionByManual; the cancel button has no
     * listener set here.
     */
    private void showPermissionDeniedTips() {
        SgAlertDialog dialog = SgAlertDialog.newInstance("您尚未授予该功能的系统权限，功能无法使用，是否现在授予？");
        dialog.setTitle("权限请求");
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


    /**
     * Returns early whenever AppHelper.isRapidRepeat reports true, so nothing is requested or
     * launched for that call.
     */
    private void start(){
        if (AppHelper.isRapidRepeat()) {
            return;
        }

        AQSHApplication app = mView.getApp();

        Device currentDevice = app.getCurrentDevice();
        // A null or empty cached IMEI for this did triggers the network lookup; otherwise the
        // cached value is used directly.
        String imei = VideoConfig.getInstance().getImei(currentDevice.did);
        if(TextUtils.isEmpty(imei)){
            requestDeviceImei(currentDevice);
        }else{

            LogHelper.info("使用缓存设备IMEI:" + imei);

            pauseRoomCheck(imei);
        }

    }

    @Override
    public String getTicket() {
        return ticket;
    }

    /**
     * The permission check runs first for every registered view, so a denied permission brings up
     * the prompt whatever was clicked. Only the dial button has a case, so clicks on the group or
     * single chat layouts do nothing further.
     */
    @Override
    public void onClick(View v) {
        if (mView.isPermissionDenied()) {//权限拒绝，弹窗提示
            showPermissionDeniedTips();
            return;
        }

        AQSHApplication app = mView.getApp();

        switch (v.getId()) {
            case R.id.act_pre_video_chat_zxw_btn_dial:


                // The room key is derived from the current device and user, and notifyServer
                // receives it with 0 and null.
                roomId = AppHelper.getUserDeviceKey(app.getCurrentDevice(), app.getCurrentUser());
                mView.notifyServer(roomId, 0, null);

                break;

        }
    }


    /**
     * Each listener is attached only when the view supplies that widget.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (mView.getBtnDial() != null)
            mView.getBtnDial().setOnClickListener(this);

        if (mView.getLlGroupChat() != null)
            mView.getLlGroupChat().setOnClickListener(this);

        if (mView.getLlSingleChat() != null)
            mView.getLlSingleChat().setOnClickListener(this);

        // The device nickname is wrapped in a green font tag and rendered through Html.fromHtml
        // between the two fixed phrases.
        String role = mView.getApp().getCurrentDevice().nickname;
        StringBuilder builder = new StringBuilder();
        builder.append("与").append("<font color='#2DC786'>").append(role).append("</font>").append("进行视频通话");
        TextView tvSingleChat = mView.getTvSingleChat();
        if (tvSingleChat != null) {
            tvSingleChat.setText(Html.fromHtml(builder.toString()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * 请求服务器开通视频通话功能
     */
    @Override
    public void startVideoChat(int type, String ticket, String deviceKey) {

        // The ticket argument, not the ticket field, becomes roomId and replaces any key onClick
        // stored.
        this.roomId = ticket;

        LogHelper.info("腾讯roomId:" + roomId);

        // roomType is set to "0" whatever type is passed.
        roomType = "0";

        start();
    }


}
