/*
 * Drives the incoming video-call answer screen. On creation it starts the ringtone and a vibration
 * pattern, reads caller and room details from the launching intent, and fills in the caller's name
 * and avatar, from the family-member list for room type "1" and from the device's stored baby
 * profile otherwise. A timer armed in onResume hangs up after sixty seconds unless handUp or
 * handOff cancels it first. Answering runs a chain: prepareCall finds the device, requestImei
 * fetches the IMEI when none is cached, startCall pauses the room-check service, and
 * requestRoomKey fetches TRTC room parameters that openVideoChat hands to TxVideoChatActivity.
 */
package com.lanlerio.txcall.action;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.TRTCParamsDataEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.events.BaseEvent;
import com.lanlerio.aqsh.events.DeviceListEvent;
import com.lanlerio.aqsh.events.EmptyEvent;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VibrateHelp;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.securitysdk.response.IMEIResponse;
import com.lanlerio.securitysdk.response.TxRoomKeyResponse;
import com.lanlerio.txcall.TxVideoChatActivity;
import com.lanlerio.txcall.view.CallActivityView;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.AbstractResponseAction;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import app.rx.action.MappingFunc;
import app.event.device.DeviceEvent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter for CallActivityView; network results are switched to the main thread before they
 * touch mView, and EventBus callbacks reach the views through mainHandler.
 */
public class VideoChatAction2 extends BaseAction<CallActivityView> {

    // 发起人
    private String startMan;
    /**
     * did of the calling device, from the "lanlerio.io.did" extra; it keys the IMEI cache and is
     * sent with the room-key and family-member requests.
     */
    private String deviceDid;
    /**
     * "1" selects the family-member lookup in onCreate; only "0" lets rejectCall send a hang-up
     * command.
     */
    private String roomType;
    private String deviceId;
    /**
     * The text before the first underscore is read as a device did, so "abc_12" yields "abc".
     */
    private String roomId;
    /**
     * Serialized TRTC parameters kept when a room key arrives with jt false; startCall reuses them
     * instead of requesting again.
     */
    private String roomKeyParams;
    private String userName;
    private boolean destroyed;


    /**
     * 60 * 1000 = 60000 ms of ringing before the automatic hang-up.
     */
    private final int ringTimeoutMillis = 60 * 1000;
    /**
     * handUp, handOff and onDestroy cancel it and set it to null; a null timer means ringing is
     * over, so onResume arms no new timeout.
     */
    private Timer ringTimer = new Timer();
    /**
     * Bound to the main looper, so work posted from EventBus callbacks on any thread runs where
     * views may be touched.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoChatAction2(CallActivityView view) {
        super(view);

        // 对方拒接时提示并在1s后挂断
        registerSubscription(EventBus.getInstance().ofType(EmptyEvent.class).subscribe(new AbstractResponseAction<EmptyEvent>() {
            @Override
            public void accept(EmptyEvent o) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the talking state before the screen closes, as the ring-timeout
                        // path in onResume also does.
                        VideoConfig.getInstance().setOnTalking(false, "");
                        mView.showShortToast(R.string.act_video_chat_txt_reject);
                    }
                });
                // The 1000 ms delay leaves the rejection toast on screen before handOff finishes
                // the activity.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handOff();
                    }
                }, 1000);
            }
        }));

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stopping first means a ringtone that is already playing is not doubled by the new one.
        MediaUtils.getInstance().stopPlayingRingtones();
        MediaUtils.getInstance().playingRingtones();

        // Extras that are absent leave their fields null; a null roomType then takes the baby-info
        // branch below.
        Intent intent = mView.getIntent();
        // 姓名
        userName = intent.getStringExtra("lanlerio.io.UserName");
        deviceId = intent.getStringExtra("lanlerio.io.DeviceId");
        roomId = intent.getStringExtra("lanlerio.io.RoomId");
        LogHelper.info("roomId:" + roomId);
        roomType = intent.getStringExtra("lanlerio.io.RoomType");
        startMan = intent.getStringExtra("lanlerio.io.start_man");
        deviceDid = intent.getStringExtra("lanlerio.io.did");

        // Any value other than "1", including null, goes to findBabyInfo.
        if ("1".equals(roomType)) {
            findFamilyNumber();
        } else {
            findBabyInfo();
        }


        long[] patter = {1000, 500, 1000, 500};
        // The vibration started here is stopped by VibrateHelp.stop in onDestroy.
        VibrateHelp.vComplicated(mView.getContext(), patter, 0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Cancelling here keeps a pending timeout task from calling handOff after the screen is
        // gone.
        if (ringTimer != null) {
            ringTimer.cancel();
            ringTimer = null;
        }
        MediaUtils.getInstance().stopAll();
        VibrateHelp.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 60000 ms are counted from each resume; once handUp or handOff has nulled the timer,
        // resuming arms nothing.
        if (ringTimer != null) {
            ringTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    VideoConfig.getInstance().setOnTalking(false, "");
                    handOff();
                }
            }, ringTimeoutMillis);
        }

        // Wakes the display each time the screen resumes while ringing.
        screenOn();

    }

    /**
     * 挂断拨打
     */
    public void rejectCall() {
        // Only room type "0" sends a hang-up command; for other types the method does nothing.
        if ("0".equals(roomType)) {
            String loginName = mView.getApp().getCurrentUser().loginname;
            // The prefix before the first underscore names the device: "abc_12" splits to ["abc",
            // "12"] and "abc" is passed to the command builder.
            String[] temp = roomId.split("\\_");
            if (temp.length >= 1 && !TextUtils.isEmpty(temp[0])) {
                // The command carries the device prefix, room type, login name and full room id,
                // and is posted through DeviceEvent.
                String command = CommandUrls.buildCommandD163(temp[0], roomType, loginName, roomId);
                LogHelper.info("编辑挂断指令：" + command);
                DeviceEvent.postMessage(command);
            }
        }
    }


    /**
     * 准备接听
     */
    public void handUp() {
        LogHelper.info("开始接听、、、、");
        VibrateHelp.vSimple(mView.getActivity(), 60);

        // Cancelling before the asynchronous lookups keeps the 60 s timeout from hanging up while
        // the room key is still loading.
        if (ringTimer != null) {
            ringTimer.cancel();
            ringTimer = null;
        }

        // true makes openVideoChat run as soon as the room parameters are ready.
        prepareCall(true);
    }


    /**
     * 准备拨打
     * <p>
     * 获取用户腾讯信息
     */
    private void prepareCall(boolean jt) {
        Device device = AQSHApplication.getInstance().getDeviceByDid(deviceDid);
        // Without a known device nothing is requested: the bad did is shown as a toast and the
        // screen closes.
        if (device == null) {
            String msg = "设备did异常:" + deviceDid;
            LogHelper.info(msg);
            mView.showShortToast(msg);
            mView.finish();
            return;
        }

        // 使用缓存
        String imei = VideoConfig.getInstance().getImei(device.did);
        // An empty cache starts the asynchronous IMEI request, which calls startCall on success; a
        // cached IMEI calls startCall at once.
        if (TextUtils.isEmpty(imei)) {
            requestImei(device, jt);

        } else {
            LogHelper.info("使用缓存设备IMEI:" + imei);
            startCall(imei, jt);
        }
    }

    /**
     * 请求TX信息
     */
    private void startCall(String imei, boolean jt) {
        // Pauses VideoRoomCheckService for the call; handOff sends the matching resume when
        // notifications are disabled.
        Intent intent = new Intent(mView.getActivity(), VideoRoomCheckService.class);
        intent.setAction("action.room.check.pause");
        mView.getActivity().startService(intent);

        LogHelper.info("txVideo  autoJt:" + jt);
        // Parameters stored by an earlier request are used without a network call; with jt false
        // and parameters stored, nothing more happens.
        if (!TextUtils.isEmpty(roomKeyParams)) {
            if (jt) {
                openVideoChat(roomKeyParams);
            }
            return;
        }

        requestRoomKey(imei, jt);

    }

    /**
     * 请求房间信息
     */
    private void requestRoomKey(String imei, boolean jt) {
        // The loading dialog is closed in both the success and the error handler below.
        mView.showLoadingDialog();
        LogHelper.info("imei:" + imei + ",autoJt:" + jt);

        registerSubscription("getX2pInfo",
                ApiClient.getTxRoomKey(deviceDid, imei).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DetailedResponseStatusHandler<TxRoomKeyResponse>(mView) {
                            @Override
                            public void accept(TxRoomKeyResponse txRoomKeyResponse) {
                                mView.closeDialog();
                                // Only status 1 with non-null TRTCParamsData goes on; any other
                                // response shows the server's message.
                                if (txRoomKeyResponse.status == 1 && txRoomKeyResponse.TRTCParamsData != null) {
                                    try {
                                        // Exceptions from handling are caught and printed here, so
                                        // they never reach the error handler.
                                        handleTrtcParams(txRoomKeyResponse.TRTCParamsData, jt);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    mView.showShortToast(txRoomKeyResponse.message);
                                }
                            }
                        }, new ErrorHandlerAction(mView) {
                            @Override
                            public void call(Throwable throwable) {
                                mView.closeDialog();
                            }
                        })
        );


    }

    private void handleImeiResponse(String s, boolean jt) {
        LogHelper.error("请求设备IMEI结果(ry_findDidImeiInfo):" + s);
        // An empty body ends the chain with only the log line, and no toast is shown.
        if (TextUtils.isEmpty(s)) return;
        IMEIResponse responseTx = new Gson().fromJson(s, IMEIResponse.class);
        // Any status other than 1 shows its code in a toast and stops the call setup.
        if (responseTx.status != 1) {
            mView.showShortToast("IMEI get exception（" + responseTx.status + ")");
            LogHelper.debug("请求设备IMEI结果异常 Error error Code:" + responseTx.status);
            return;
        }

        if (responseTx.data == null || responseTx.data.size() <= 0) {
            LogHelper.debug("请求设备IMEI结果异常 data array is empty:");
            return;
        }
        // Only the first entry of the data list is used.
        IMEIResponse.IMEIBean imeiBean = responseTx.data.get(0);
        if (imeiBean == null || TextUtils.isEmpty(imeiBean.imei)) {
            LogHelper.debug("请求设备IMEI结果异常 value is null:");
            return;
        }

        LogHelper.debug("请求设备IMEI结果成功: imei=" + imeiBean.imei);

        // The IMEI is cached under the calling device's did before the call continues.
        VideoConfig.getInstance().setImei(imeiBean.imei, deviceDid);
        startCall(imeiBean.imei, jt);

    }

    /**
     * 处理TrtcParams
     */
    private void handleTrtcParams(TRTCParamsDataEntry TRTCParamsData, boolean jt) {
        LogHelper.info("解析腾讯消息：" + TRTCParamsData.TRTCParams);
        try {
            if (TRTCParamsData.TRTCParams != null) {

                // Rebuilds the five TRTC fields into one JSON object; its string form is what
                // openVideoChat hands over and what roomKeyParams stores.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("SdkAppId", TRTCParamsData.TRTCParams.SdkAppId);
                jsonObject.put("UserId", TRTCParamsData.TRTCParams.UserId);
                jsonObject.put("UserSig", TRTCParamsData.TRTCParams.UserSig);
                jsonObject.put("StrRoomId", TRTCParamsData.TRTCParams.StrRoomId);
                jsonObject.put("PrivateMapKey", TRTCParamsData.TRTCParams.PrivateMapKey);
                String paramsString = jsonObject.toString();
                // 不输出UserSig等凭证
                LogHelper.info("paramsString StrRoomId:" + TRTCParamsData.TRTCParams.StrRoomId);

                LogHelper.info("txVideo 设置roomKey");
                // jt true opens the chat screen now; false stores the string so a later startCall
                // can reuse it.
                if (jt) {
                    openVideoChat(paramsString);

                } else {
                    this.roomKeyParams = paramsString;
                }

            } else if (TRTCParamsData.Error != null) {
                LogHelper.info("腾讯信息请求异常：" + TRTCParamsData.Error);
                mView.showShortToast(TRTCParamsData.RequestId + ",errMsg:" + TRTCParamsData.Error.Message + ",errorCode:" + TRTCParamsData.Error.Code);
            } else {
                LogHelper.info("腾讯信息为null：");
                mView.showShortToast("txMsg is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mView.showShortToast("txInfo parse error");
        }


    }

    /**
     * 请求设备IMEI
     */
    private void requestImei(Device device, boolean autoJt) {
        // The body holds the device did and the current time in milliseconds under "timestamppp".
        Map<String, String> params = new HashMap<>();
        params.put("did", device.did);
        params.put("timestamppp", String.valueOf(System.currentTimeMillis()));
        LogHelper.info("开始获取设备IMEI：" + params);

        // The error and failure callbacks show the same network-error toast and end the chain; the
        // success callback passes the raw body to handleImeiResponse.
        ApiRequest.newBuilder().setParams(params).setApiName("ry_findDidImeiInfo").setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int status, String message) {
                mView.showShortToast(R.string.act_video_chat_net_error_tips);
                LogHelper.error("请求设备IMEI发生错误 Request error " + status + ":" + message);
            }
        }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(String message) {
                mView.showShortToast(R.string.act_video_chat_net_error_tips);
                LogHelper.error("请求设备IMEI失败 Request failure " + message);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(String data) {
                handleImeiResponse(data, autoJt);
            }
        }).build().postBySign();


    }

    /**
     * 打开TxVideoChatActivity
     *
     * @param returnMsg 腾讯账号信息
     */
    private void openVideoChat(String returnMsg) {
        // Besides the params, roomId, userName and deviceDid are passed on unchanged from this
        // screen's own intent.
        Intent intent = new Intent(mView.getActivity(), TxVideoChatActivity.class);
        // The room params travel under the "lanlerio.io.DeviceId" extra. This screen finishes once
        // the chat activity starts.
        intent.setAction("lanlerio.act.action.Answer");
        intent.putExtra("lanlerio.io.DeviceId", returnMsg);
        intent.putExtra("lanlerio.io.RoomId", roomId);
        intent.putExtra("lanlerio.io.UserName", userName);
        intent.putExtra("lanlerio.io.did", deviceDid);
        LogHelper.info("开始进入聊天界面");
        mView.getActivity().startActivity(intent);
        // The ring timer, ringtone and vibration are stopped by onDestroy once the finish
        // completes.
        exit();

    }

    private void exit() {
        mView.finish();
    }

    /**
     * Returns null for an empty roomId or an empty first segment: "_5" splits to ["", "5"] and "_"
     * splits to an empty array, both giving null; "abc_5" looks up did "abc".
     */
    private Device getDeviceByRoomId() {
        if (TextUtils.isEmpty(roomId)) {
            LogHelper.error("接听界面roomID为空！" + roomId);
            return null;
        }
        String[] ids = roomId.split("\\_");
        if (ids.length <= 0 || TextUtils.isEmpty(ids[0])) {
            LogHelper.error("接听界面roomID错误！" + roomId);
            return null;
        }
        String did = ids[0];
        return mView.getApp().getDeviceByDid(did);

    }

    private void handleBabyInfoRequest(BabyInfo t) {

        Device device = getDeviceByRoomId();

        // Without an avatar view nothing is updated, not even the nickname or tips.
        if (t == null || device == null || mView.getIvAvatar() == null) return;

        String resPath = null;
        // resPath stays null when the profile has no path, and that null is passed to load.
        if (t.path != null) {
            resPath = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, t.path);
        }

        // Image cache key from the baby-info id followed by the upload time, e.g. id 7 and upload
        // time "t" give "7t", so a new upload_time gives a new key.
        String timeCache = String.valueOf(t.getBabyInfoId()) + (t.upload_time == null ? "" : t.upload_time);
        ImageLoader.getInstance().newBuilder(mView.getContext())
                .load(resPath)
                .signature(timeCache)
                .headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                .placeholder(R.drawable.video_default_ic)
                .error(R.drawable.video_default_ic)
                .into(mView.getIvAvatar());


        if (mView.getTvNickName() != null) {
            // The name shown is the device nickname, not a name from the baby profile.
            mView.getTvNickName().setText(device.nickname);
        }
        if (mView.getTvTips() != null) {
            mView.getTvTips().setText(R.string.video_chat_answer_intvite_tip);
        }

    }

    private void handleFamilyNumberRequest(FamilyMemberResponse t) {
        if (t == null || t.data == null || t.data.size() <= 0) {
            return;
        }

        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        String[] ids = roomId.split("\\_");
        // At least two segments are needed, so a roomId without an underscore returns with no UI
        // change, while getDeviceByRoomId accepts a single segment.
        if (ids.length <= 1 || TextUtils.isEmpty(ids[0])) {
            return;
        }

        // check myFamilyNumber
        boolean found = false;
        // The first entry whose login_name equals startMan wins; an empty startMan skips every
        // entry and leads to the nickname fallback.
        for (FamilyMemberEntry familyMemberEntry : t.data) {
            if (familyMemberEntry == null || TextUtils.isEmpty(startMan)) continue;
            if (startMan.equals(familyMemberEntry.login_name)) {
                if (mView.getTvNickName() != null) {
                    // The caller's login name itself is shown as the display name.
                    mView.getTvNickName().setText(startMan);
                }
                if (mView.getTvTips() != null) {
                    mView.getTvTips().setText(R.string.video_chat_answer_intvite_tip);
                }
                loadHeadPortrait(familyMemberEntry.path);
                found = true;
                break;
            }
        }

        // 未找到发起人时显示设备昵称
        if (!found) {
            // The fallback looks up the roomId prefix, not deviceDid.
            Device currentDevice = mView.getApp().getDeviceByDid(ids[0]);
            if (currentDevice == null) return;

            if (mView.getTvNickName() != null) {
                mView.getTvNickName().setText(currentDevice.nickname);
            }
            if (mView.getTvTips() != null) {
                mView.getTvTips().setText(R.string.video_chat_answer_intvite_tip);
            }
        }

    }

    private void loadHeadPortrait(String url) {
        // 加载图片
        if (TextUtils.isEmpty(url) || mView.getIvAvatar() == null) return;
        // Loads the photo with a circular transform, using the default video drawable as
        // placeholder and on error.
        GlideImageLoader.loadImage(mView.getActivity(), url, mView.getIvAvatar(), new GlideCircleTransform(mView.getActivity()), R.drawable.video_default_ic, R.drawable.video_default_ic);
    }

    private void notifyResumeCheckRoomService(Context context) {
        Intent intent = new Intent(context, VideoRoomCheckService.class);
        intent.setAction("action.room.check.resume");
        context.startService(intent);
    }

    private void screenOn() {
        PowerManager powerManager = (PowerManager) mView.getActivity().getSystemService(Context.POWER_SERVICE);
        @SuppressLint("InvalidWakeLockTag") PowerManager.WakeLock mWakeLock = null;
        if (powerManager != null) {
            // SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock
            // is acquired; the lock has a 3000 ms timeout and is released right after acquiring.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
            if (mWakeLock != null) {
                mWakeLock.acquire(3000);
                mWakeLock.release();
            }
        }
    }

    /**
     * 查询宝贝资料
     */
    public void findBabyInfo() {
        // Returns without a request when the roomId prefix names no known device.
        Device device = getDeviceByRoomId();
        if (device == null) return;

        registerSubscription("findFamilyNumber",
                ApiClient.getBabyInfo(device.didId, device.did)
                        .map(new MappingFunc<FindBabyInfoResponse, BabyInfo>() {
                            @Override
                            public BabyInfo transform(FindBabyInfoResponse findBabyInfoResponse) {
                                // The mapping runs on the io scheduler from subscribeOn, so the
                                // database reads and writes below stay off the main thread.
                                boolean needPostEvent = false;
                                boolean local = false;
                                BabyInfoDao babyInfoDao = new BabyInfoDao();
                                // The stored record for this did is loaded to compare its
                                // upload_time with the server's.
                                BabyInfo existedBaby = babyInfoDao.findInfoByDid(device.did);
                                if (findBabyInfoResponse.status == 1) {
                                    // Only the first data entry is parsed.
                                    BabyInfo babyInfo = findBabyInfoResponse.data.get(0).parseBabyInfo();
                                    babyInfo.setDid(device.did);
                                    // With the same upload_time the stored local file path is
                                    // kept; local becomes true only if the server gave no path and
                                    // that file still exists.
                                    if (existedBaby != null &&
                                            existedBaby.upload_time != null &&
                                            existedBaby.upload_time.equals(babyInfo.upload_time)) {
                                        babyInfo.local = existedBaby.local;
                                        if (TextUtils.isEmpty(babyInfo.path) &&
                                                !TextUtils.isEmpty(babyInfo.local) &&
                                                new File(babyInfo.local).exists()) {
                                            local = true;
                                        }
                                    }
                                    // local can only be true when path is empty, so the event is
                                    // posted exactly when the server returned a non-empty path:
                                    // path "x" posts code 101, an empty path posts nothing.
                                    if (!local && !TextUtils.isEmpty(babyInfo.path)) {
                                        needPostEvent = true;
                                    }
                                    if (needPostEvent) {
                                        BaseEvent event = new DeviceListEvent();
                                        event.code = 101;
                                        event.device = device;
                                        event.data = babyInfo;
                                        EventBus.getInstance().post(event);
                                    }

                                    // On status 1 the parsed profile is saved every time, whether
                                    // or not an event was posted.
                                    new BabyInfoDao().save(babyInfo);
                                    return babyInfo;
                                } else {
                                    // On any non-1 status the stored record for this device
                                    // is deleted. An empty BabyInfo is returned, never null, so
                                    // the subscriber still runs.
                                    if (existedBaby != null) {
                                        new BabyInfoDao().deleteByDidChecked(existedBaby.getDid());
                                    }
                                    return new BabyInfo();
                                }
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<BabyInfo>() {
                            @Override
                            public void accept(BabyInfo babyInfo) {
                                // Runs on the main thread, after the io work, where the views are
                                // updated.
                                handleBabyInfoRequest(babyInfo);
                            }
                        }, new EmptyErrorAction() {
                            @Override
                            public void call(Throwable throwable) {
                                // Failures are only logged, and the screen keeps its default
                                // avatar and text.
                                super.call(throwable);
                                LogHelper.error("VideoChatAction 获取宝贝资料失败");
                            }
                        })

        );


    }


    /**
     * 查询家庭成员
     */
    public void findFamilyNumber() {
        User currentUser = mView.getApp().getCurrentUser();
        Device device = getDeviceByRoomId();
        // Returns without a request when no user is logged in or the roomId prefix names no known
        // device.
        if (device == null || currentUser == null) return;

        registerSubscription("findDeviceFamilyInfo",
                ApiClient.getFamilyMembers(currentUser.userId, deviceDid, "KHDIW").subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<FamilyMemberResponse>() {
                            @Override
                            public void accept(FamilyMemberResponse t) {
                                handleFamilyNumberRequest(t);
                            }
                        }, new AbstractResponseAction<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                // Errors are only logged; the name and avatar stay unset.
                                LogHelper.info(throwable.toString());
                            }
                        })

        );
    }


    /**
     * 挂断操作
     */
    public void handOff() {
        // A 60 ms vibration gives feedback for the hang-up.
        VibrateHelp.vSimple(mView.getActivity(), 60);

        // Cancelling keeps the ring-timeout task from calling handOff again later.
        if (ringTimer != null) {
            ringTimer.cancel();
            ringTimer = null;
        }

        // With notifications disabled, the room-check service paused by startCall is resumed;
        // otherwise the notification with id 1001 is cancelled.
        if (!PermissionUtils2.areNotificationsEnabled(mView.getActivity())) {
            notifyResumeCheckRoomService(mView.getActivity());
        } else {
            NotificationManager notificationManager = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1001);
            }
        }
        // Finishing leads to onDestroy, which stops the ringtone and vibration.
        mView.finish();
    }


}
