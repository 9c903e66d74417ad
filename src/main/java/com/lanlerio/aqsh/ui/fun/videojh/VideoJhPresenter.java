/*
 * Starts a video call with the current device and loads the stored call records for the view.
 * startVideoJh sends a start command, and when the device answers that it is free,
 * dispatchCallByConfig picks a call path by device type: a RongIMClient session, a call keyed by
 * the device IMEI, a plain room call, or joining a channel through CallHelper. The RongIMClient
 * and IMEI paths chain signed API requests through callbacks: the IMEI lookup, then device
 * registration, then the token fetch. The IMEI and token are cached per device id in VideoConfig,
 * so later calls skip those requests. roomId and roomType are shared by these steps and must be
 * set before connectIM or launchVideoActivity reads them.
 */
package com.lanlerio.aqsh.ui.fun.videojh;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.entity.VideoJhRecordEntry;
import com.lanlerio.aqsh.advertise.VideoJhRecordDao;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.videojh.ry.VideoJhRYActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.RongYunSDK;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.IMEIResponse;
import com.lanlerio.securitysdk.response.RYBaseResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.event.device.DeviceEvent;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * mView and registerSubscription come from BaseAction; every callback below reaches the view only
 * through mView.
 */
public class VideoJhPresenter extends BaseAction<VideoJhView> {

    /**
     * Only ever set to "0" in this class; launchVideoActivity hands it to the call screen as the
     * RoomType extra.
     */
    private String roomType;
    /**
     * First set by startVideoJh, then replaced by startRongYunCall or startLocalCall with their
     * own key before use; connectIM records it as the talking room and launchVideoActivity passes
     * it on.
     */
    private String roomId;

    //标识界面是否已退出，防止Toast的问题
    private boolean destroyed;

    /**
     * Written by startVideoJh as device id plus epoch seconds, e.g. did "D1" at 12345678 ms gives
     * "D1_12345"; readable directly or through getTicket.
     */
    public String ticket;

    public boolean connectOnStart = true;

    public VideoJhPresenter(VideoJhView view) {
        super(view);
    }

    /**
     * Registers the IMEI for the "p_"-prefixed user through the signed ry_regist request; only a
     * successful response continues to handleBindResult, while errors and failures just toast and
     * log, which ends the call chain there.
     */
    private void registerDevice(final String imei) {
        Map<String, Object> maps = new HashMap<>();
        // The "p_" plus uniqueid form must match the uid in loadToken and the DeviceId extra in
        // launchVideoActivity, since all three name the same user.
        maps.put("uid", "p_" + mView.getApp().getCurrentUser().uniqueid);//uid
        maps.put("flag", 396);
        maps.put("language", ApiClient.getLanguage());
        maps.put("timestamppp", System.currentTimeMillis());
        maps.put("IMEI", imei);

        LogHelper.info("开始绑定设备，相关参数：" + maps);
        ApiRequest.newBuilder()
                .setApiName("ry_regist")
                .setParams(maps)
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        mView.showShortToast(R.string.act_video_chat_net_error_tips);
                        LogHelper.error("融云设备绑定错误：code=" + code + " msg=" + msg);
                    }
                })
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        mView.showShortToast(R.string.act_video_chat_net_error_tips);
                        LogHelper.error("融云设备绑定失败：" + msg);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        handleBindResult(json, imei);
                    }
                })
                .build()
                .postBySign();
    }

    /**
     * Opens the call screen once RongIMClient is connected, connecting first with the token when
     * needed.
     */
    private void connectIM(String token) {
        // The talking flag is raised before any connect attempt, and every path that does not open
        // the call screen lowers it again with an empty room.
        VideoConfig.getInstance().setOnTalking(true, roomId);

        // When a session is already connected, the token is not used at all.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            //已经登录了，直接进入通话界面
            launchVideoActivity();
        } else {
            // The dialog is closed in onSuccess, and in onError or onTokenIncorrect only when the
            // screen is not destroyed.
            mView.showLoadingDialog();
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogHelper.info("connectIM()->onError() " + "errorCode=" + errorCode.getValue() + "  msg=" + errorCode.getMessage());
                    if (!destroyed) {
                        // An error code of CONNECTED is handled like a success and opens the call
                        // screen.
                        if (RongIMClient.ErrorCode.CONNECTED == errorCode) {
                            launchVideoActivity();
                        } else {
                            VideoConfig.getInstance().setOnTalking(false, "");
                            mView.closeDialog();
                            mView.showShortToast("IM connect error，" + "errorCode=" + errorCode.getValue() + "  msg=" + errorCode.getMessage());
                        }
                    } else {
                        VideoConfig.getInstance().setOnTalking(false, "");
                    }
                }

                @Override
                public void onTokenIncorrect() {
                    LogHelper.info("connectIM()->onTokenIncorrect()");
                    VideoConfig.getInstance().setOnTalking(false, "");
                    Device device = mView.getApp().getCurrentDevice();
                    // Clearing the cached token makes the next connectWithToken find none, so it
                    // runs the full IMEI, register and token chain again.
                    VideoConfig.getInstance().clearToken(device.did);
                    if (!destroyed) {
                        mView.closeDialog();
                        mView.showShortToast("IM connect error，Token error");
                    }
                }

                @Override
                public void onSuccess(String s) {
                    LogHelper.info("connectIM()->onSuccess()");
                    // The dialog is closed before the destroyed check, so it is closed even after
                    // the screen has gone.
                    mView.closeDialog();
                    if (!destroyed) {
                        launchVideoActivity();
                    } else {
                        VideoConfig.getInstance().setOnTalking(false, "");
                    }
                }
            });
        }
    }

    /**
     * Uses the token cached for the current device id, or fetches one through the IMEI chain.
     */
    private void connectWithToken() {
        Device device = mView.getApp().getCurrentDevice();
        String token = VideoConfig.getInstance().getToken(device.did);
        // With no cached token, requestImei leads VsOne or VsTwo devices through registerDevice
        // and loadToken(true), which ends in connectIM.
        if (TextUtils.isEmpty(token)) {
            requestImei();
        } else {
            connectIM(token);
        }
    }

    private void startVideoCall() {
        mView.onVideoCall(roomId);
    }

    private void startVideoCallWithImei(String imei) {
        mView.onVideoCall(roomId, imei);
    }

    /**
     * Starts the call screen with the room, user and device details it needs.
     */
    private void launchVideoActivity() {
        // The room check service receives the pause action before the call screen starts.
        Intent service = new Intent(mView.getActivity(), VideoRoomCheckService.class);
        service.setAction("action.room.check.pause");
        mView.getActivity().startService(service);

        User user = mView.getApp().getCurrentUser();
        String userName = user.loginname;
        // e.g. uniqueid 42 gives "p_42", the same id used when registering and loading the token.
        String deviceId = "p_" + user.uniqueid;
        Intent intent = new Intent(mView.getActivity(), VideoJhRYActivity.class);
        intent.setAction("lanlerio.act.action.Dial");

        intent.putExtra("lanlerio.io.RoomId", roomId);
        intent.putExtra("lanlerio.io.UserName", userName);
        intent.putExtra("lanlerio.io.DeviceId", deviceId);
        intent.putExtra("lanlerio.io.RoomType", roomType);
        intent.putExtra("lanlerio.io.did",mView.getApp().getCurrentDevice().did);
        mView.getActivity().startActivity(intent);
    }

    /**
     * Parses the ry_voiptoken response; an empty body is ignored, with no toast and no state
     * change.
     */
    private void handleTokenLoadedResult(String json, boolean connectImmediately) {
        // the response carries the token, so only its presence is logged
        LogHelper.debug("融云token请求结果：" + (TextUtils.isEmpty(json) ? "" : "<hidden>"));
        if (TextUtils.isEmpty(json)) {
            return;
        }
        RYBaseResponse tokenResp = new Gson().fromJson(json, RYBaseResponse.class);
        Device device = mView.getApp().getCurrentDevice();
        // On code 200 the token arrives in the msg field; it is cached under the device id, and
        // connectIM runs only if the caller asked for an immediate connection.
        switch (tokenResp.code) {
            case 200:
                VideoConfig.getInstance().setToken(tokenResp.msg, device.did);
                if (connectImmediately) {
                    connectIM(tokenResp.msg);
                }
                break;
            // Any code other than 200, 402 included, clears the cached token, posts a DeviceEvent
            // for the current device and toasts "code:msg".
            case 402:
                VideoConfig.getInstance().clearToken(device.did);
                DeviceEvent.post(mView.getApp().getCurrentDevice());
                mView.showShortToast(tokenResp.code + ":" + tokenResp.msg);
                break;
            default:
                VideoConfig.getInstance().clearToken(device.did);
                DeviceEvent.post(mView.getApp().getCurrentDevice());
                mView.showShortToast(tokenResp.code + ":" + tokenResp.msg);
                break;
        }
    }

    /**
     * Parses the ry_regist response; an empty body is ignored.
     */
    private void handleBindResult(String json, String imei) {
        LogHelper.error("融云注册绑定结果:" + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        RYBaseResponse devBindResp = new Gson().fromJson(json, RYBaseResponse.class);
        // 404 is treated the same as 200, so both go on to fetch a token and connect; any other
        // code only toasts it and logs the message.
        if (devBindResp.code == 200 || devBindResp.code == 404) {
            LogHelper.info("融云设备绑定成功");
            loadToken(true);
        } else {
            mView.showShortToast("bind excepton（" + devBindResp.code + ")");

            LogHelper.error(devBindResp.msg);
        }
    }

    /**
     * Accepts the ry_findDidImeiInfo response only if status is 1 and data holds at least one
     * entry with a non-empty imei; only the first entry is used.
     */
    private void handleImeiResult(String json) {
        LogHelper.error("IMEI请求结果 ry_findDidImeiInfo :" + json);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        IMEIResponse devImeiResp = new Gson().fromJson(json, IMEIResponse.class);
        if (devImeiResp.status != 1) {
            mView.showShortToast("IMEI get exception（" + devImeiResp.status + ")");
            LogHelper.warn("request IMEI Error error Code:" + devImeiResp.status);
            return;
        }
        ArrayList<IMEIResponse.IMEIBean> list = devImeiResp.data;
        if (list == null || list.size() <= 0) {
            LogHelper.warn("request IMEI data array is empty:");
            return;
        }

        IMEIResponse.IMEIBean dataBean = devImeiResp.data.get(0);
        if (dataBean == null || TextUtils.isEmpty(dataBean.imei)) {
            LogHelper.warn("request IMEI value is null:");
            return;
        }

        LogHelper.info("设备IMEI获取成功，IMEI=" + dataBean.imei);

        Device device = mView.getApp().getCurrentDevice();
        // The IMEI is cached before the type branch, so startLocalCall and startCallWithCachedImei
        // later skip the request for this device.
        VideoConfig.getInstance().setImei(dataBean.imei, device.did);
        // VsThree calls with the IMEI, P1Unsupported calls with the room only, and VsOne or VsTwo
        // register the IMEI; for any other type the IMEI is only cached and logged.
        if (DeviceStatusUtils.isVsThree(device)) {
            startVideoCallWithImei(dataBean.imei);
        } else if (DeviceStatusUtils.isP1Unsupported(device)) {
            startVideoCall();
        } else if (DeviceStatusUtils.isVsOne(device)||DeviceStatusUtils.isVsTwo(device)) {
            registerDevice(dataBean.imei);
        }
        LogHelper.info("request IMEI value and RY:" + device.RY);
    }

    /**
     * Requests the IMEI for the current device id through the signed ry_findDidImeiInfo call;
     * errors and failures toast the connect exception and stop the chain.
     */
    private void requestImei() {
        Device device = mView.getApp().getCurrentDevice();
        Map<String, Object> params = new HashMap<>();
        params.put("did", device.did);
        // The timestamp is sent as a string here, while the other requests send it as a number.
        params.put("timestamppp", String.valueOf(System.currentTimeMillis()));
        LogHelper.info("开始获取设备IMEI，相关参数：" + params);

        ApiRequest.newBuilder()
                .setParams(params)
                .setApiName("ry_findDidImeiInfo")
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        mView.showShortToast(R.string.video_chat_txt_connect_exception);
                        LogHelper.error(" IMEI 请求失败 Request error " + code + ":" + msg);
                    }
                })
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        mView.showShortToast(R.string.video_chat_txt_connect_exception);
                        LogHelper.error("IMEI 请求失败 Request failure " + msg);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        handleImeiResult(json);
                    }
                })
                .build()
                .postBySign();

    }

    /**
     * Fetches a call token for the "p_" user with rtcversion "3.0"; failures and errors are only
     * logged, with no toast.
     */
    private void loadToken(final boolean connectIMImmediately) {
        String uid = "p_" + mView.getApp().getCurrentUser().uniqueid;
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("flag", 396);
        params.put("language", ApiClient.getLanguage());
        params.put("timestamppp", System.currentTimeMillis());
        params.put("rtcversion", "3.0");
        ApiRequest.newBuilder()
                .setApiName("ry_voiptoken")
                .setParams(params)
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        LogHelper.error(msg);
                    }
                })
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        LogHelper.error(code + ":" + msg);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        handleTokenLoadedResult(json, connectIMImmediately);
                    }
                })
                .build()
                .postBySign();

    }

    /**
     * Room-only call path: builds the room from the user-device key, then calls directly when an
     * IMEI is cached or looks it up first.
     */
    private void startLocalCall() {
        roomType = "0";
        AQSHApplication application = mView.getApp();
        Device device = application.getCurrentDevice();
        User user = application.getCurrentUser();
        roomId = AppHelper.getUserDeviceKey(device, user);
        LogHelper.info("佰锐roomid:" + roomId);
        // The repeat guard runs after roomType and roomId are assigned, so a dropped repeat tap
        // still updates them.
        if (AppHelper.isRapidRepeat()) return;
        Device device1 = mView.getApp().getCurrentDevice();
        String imei = VideoConfig.getInstance().getImei(device1.did);
        if (TextUtils.isEmpty(imei)) {
            requestImei();
        } else {
            startVideoCall();
        }
    }

    /**
     * Unlike startLocalCall, this path leaves roomId as set by startVideoJh and passes the cached
     * IMEI along with the call.
     */
    private void startCallWithCachedImei() {
        if (AppHelper.isRapidRepeat()) return;
        Device device1 = mView.getApp().getCurrentDevice();
        String imei = VideoConfig.getInstance().getImei(device1.did);
        if (TextUtils.isEmpty(imei)) {
            requestImei();
        } else {
            LogHelper.info("使用缓存设备IMEI:" + imei);
            startVideoCallWithImei(imei);
        }
    }

    /**
     * Joins a CallHelper channel named by getSafeUserDeviceKey and the user's login name.
     */
    private void joinJccallRoom() {
        Device device = mView.getApp().getCurrentDevice();
        User user = mView.getApp().getCurrentUser();
        // This local roomId shadows the field, which stays unchanged on this path.
        String roomId = AppHelper.getSafeUserDeviceKey(device, user);
        if (!TextUtils.isEmpty(roomId)) {
            User myUser = mView.getApp().getCurrentUser();
            boolean joinSuccess = CallHelper.joinChannel(roomId, myUser.loginname);
            // After a failed join, leaveChannel is called.
            if (!joinSuccess) {
                LogHelper.info("菊风进房失败");
                CallHelper.leaveChannel();
            }
        } else {
            mView.showShortToast("roomid is null");
        }
    }

    /**
     * Builds the RongIMClient room as device id, underscore, login name, e.g. did "D1" and login
     * "u1" give "D1_u1".
     */
    private void startRongYunCall() {
        roomType = "0";
        AQSHApplication application = mView.getApp();
        roomId = application.getCurrentDevice().did + "_" + application.getCurrentUser().loginname;
        if (AppHelper.isRapidRepeat()) {
            return;
        }
        // checkLogEnable runs before connectWithToken starts the token or IMEI chain.
        RongYunSDK.checkLogEnable();
        connectWithToken();
    }

    /**
     * Checks run in order VsOne or VsTwo, VsThree, P1Unsupported, then VsFive; the first match
     * wins, and an unmatched device only logs its RY value.
     */
    private void dispatchCallByConfig(Device device) {
        //根据不同类型进行拨号
        if (DeviceStatusUtils.isVsOne(device) || DeviceStatusUtils.isVsTwo(device)) {
            startRongYunCall();
        } else if (DeviceStatusUtils.isVsThree(device)) {
            startCallWithCachedImei();
        } else if (DeviceStatusUtils.isP1Unsupported(device)) {
            startLocalCall();
        } else if (DeviceStatusUtils.isVsFive(device)) {
            joinJccallRoom();
        } else {
            LogHelper.info("视频通话配置错误RY:" + device.RY);
        }
    }

    public String getTicket() {
        return ticket;
    }

    /**
     * Loads the records stored for this user and device and hands them to the view.
     */
    public void loadVideoJhRecords() {
        final long userId = mView.getApp().getCurrentUser().getUserId();
        final String did = mView.getApp().getCurrentDevice().did;
        registerSubscription("findVideoJhRecord",
                Observable.just(did).map(new Func1<String, List<VideoJhRecordEntry>>() {
                    @Override
                    public List<VideoJhRecordEntry> call(String s) {
                        // The DAO query runs on the io scheduler, and the result is delivered on
                        // the main thread.
                        VideoJhRecordDao recordDao = new VideoJhRecordDao();
                        return recordDao.findVideos(userId, did);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<List<VideoJhRecordEntry>>() {
                            @Override
                            public void accept(List<VideoJhRecordEntry> videoJhRecordEntries) {
                                mView.onRecordsLoaded(videoJhRecordEntries);
                            }
                        }, new EmptyErrorAction() {
                            @Override
                            public void call(Throwable throwable) {
                                super.call(throwable);
                                // On error the view receives null instead of a list; any exception
                                // thrown by the view during that call is caught and printed.
                                try {
                                    mView.onRecordsLoaded(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }));
    }

    /**
     * Setting destroyed makes IM callbacks that arrive later skip toasts and the call screen, and
     * lower the talking flag instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * Sends the start command for the current device with a fresh ticket, then picks the call path
     * from the reply.
     */
    public void startVideoJh() {
        final Device device = mView.getApp().getCurrentDevice();
        User user = mView.getApp().getCurrentUser();

        // The RongIMClient and room-only paths overwrite this value later; the IMEI path keeps it.
        roomId = AppHelper.getUserDeviceKey(device, user);

        // Seconds, not milliseconds: 12345678 ms gives a suffix of 12345, so two starts within the
        // same second share a ticket.
        ticket = device.did + "_" + (System.currentTimeMillis() / 1000);

        String url = CommandUrls.buildCommandD196(device.did, user.loginname, roomId, ticket);

        mView.showLoadingDialog();

        registerSubscription("startVideoJh", ApiClient.sendBaseCommand(url)
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseCmdResponse>() {
                    @Override
                    public void accept(BaseCmdResponse baseCmdResponse) {
                        mView.closeDialog();

                        // A status other than 0 means the device is already in a call; a code
                        // other than 200 only closes the dialog, with no message.
                        if (baseCmdResponse.code == 200) {
                            if (baseCmdResponse.status == 0) {
                                dispatchCallByConfig(device);
                            } else  {
                                mView.showShortToast(R.string.in_call);
                            }
                        }
                    }
                }, new ErrorHandlerAction(mView)));
    }
}
