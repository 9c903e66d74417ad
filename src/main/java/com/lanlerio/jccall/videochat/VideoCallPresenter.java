/*
 * Drives the incoming video-call answer screen: onCreate creates a timer and subscribes to code
 * 101 StringEvents that can supply the device did. It then marks the call as talking, restarts the
 * ringtone, loads the device name and baby avatar, and starts vibrating. onResume schedules a
 * 60-second task that clears the talking state and hangs up through handOff, and wakes the screen.
 * startVideoCall dials the device by IMEI, taken from the VideoConfig cache or fetched from the
 * server first, and rejectCall posts a hang-up command built from the room id. The did field is
 * the shared state that findBabyInfo and startVideoCall need, and onDestroy clears
 * CallHelper.currentUserId, stops sound and vibration and cancels the timer.
 */
package com.lanlerio.jccall.videochat;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallItem;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.events.StringEvent;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VibrateHelp;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.view.AnswerView;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.securitysdk.response.IMEIResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.event.device.DeviceEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoCallPresenter extends BaseAction<AnswerView> {

    // 60秒 未接受呼叫，则关闭铃声震动退出页面
    private final int answerTimeout = 60000;
    /**
     * Created in onCreate, given its hang-up task in onResume, and cancelled by handOff or
     * onDestroy, which drops the pending task.
     */
    private Timer timer;
    /**
     * Read from the intent extra in onCreate and used only by rejectCall.
     */
    private String roomId;
    /**
     * Starts empty and is filled from CallHelper.currentUserId in initConfig, from the ticket
     * prefix in findBabyInfo, or from a code 101 bus event; empty means the device is not known
     * yet.
     */
    private String did = "";
    /**
     * Set by findBabyInfo so its asynchronous subscriber can use it; startVideoCall and
     * handleImeiResponse look the device up again themselves.
     */
    private Device device;

    public VideoCallPresenter(AnswerView answerView) {
        super(answerView);
    }

    /**
     * 处理IMEI的接口请求结果
     * @param result
     * @param ticket
     */
    private void handleImeiResponse(String result, String ticket) {
        LogHelper.error("请求设备IMEI结果(ry_findDidImeiInfo):" + result);
        // An empty server reply ends here without any message to the user and without dialing.
        if (TextUtils.isEmpty(result)) return;

        IMEIResponse response = new Gson().fromJson(result, IMEIResponse.class);
        // Only status 1 counts as success; any other status is shown to the user with its code.
        if (response.status != 1) {
            mView.showShortMessage("IMEI获取异常（" + response.status + ")");
            LogHelper.print("请求设备IMEI结果异常 Error error Code:" + response.status);
        } else {
            if (response.data != null && response.data.size() > 0) {
                // Only the first entry of the returned list is used.
                IMEIResponse.IMEIBean value = response.data.get(0);
                if (value != null && !TextUtils.isEmpty(value.imei)) {
                    LogHelper.print("请求设备IMEI结果成功: imei=" + value.imei);
                    // The device is looked up again by the current did; if none is found the IMEI
                    // is neither saved nor dialed.
                    Device device = AQSHApplication.getInstance().getDeviceByDid(did);
                    if (device != null) {
                        // 保存imei
                        VideoConfig.getInstance().setImei(value.imei, device.did);
                        dialVideoCall(ticket, value.imei);
                    }
                } else {
                    LogHelper.print("请求设备IMEI结果异常 value is null:");
                }
            } else {
                LogHelper.print("请求设备IMEI结果异常 data array is empty:");
            }
        }
    }

    /**
     * 加载或头像
     * @param babyInfo
     * @param device
     */
    private void loadBabyAvatar(BabyInfo babyInfo, Device device) {
        String avatarUrl = null;
        // With no path, avatarUrl stays null and only the placeholder and error drawables are set
        // on the loader.
        if (babyInfo.path != null) {
            avatarUrl = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, babyInfo.path);
        }
        // The key joins the info id and upload time, e.g. id 12 with upload_time "1600" gives
        // "121600", so a re-uploaded picture gets a new key; with no upload time the key is just
        // "12".
        String imageCacheId = babyInfo.getBabyInfoId() + "" + (babyInfo.upload_time == null ? "" : babyInfo.upload_time);
        ImageLoader.getInstance()
                .newBuilder(mView.getContext())
                .url(avatarUrl)
                .cacheKey(imageCacheId)
                .headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                .placeholder(R.drawable.video_default_ic) // default icon
                .errorImage(R.drawable.video_default_ic) // error icon
                .into(mView.getIvAvatar()); // target view
    }

    /**
     * 请求后台并发起呼叫
     *
     * @param ticket
     */
    private void requestImei(Device device, final String ticket) {
        // Sends the did and the current time in milliseconds as a string, posted with postBySign.
        final Map<String, Object> params = new HashMap<>();
        params.put("did", device.did);
        params.put("timestamppp", String.valueOf(System.currentTimeMillis()));
        LogHelper.info("开始获取设备IMEI：" + params);
        ApiRequest.newBuilder().setParams(params).setApiName("ry_findDidImeiInfo")
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String message) {
                        mView.showShortMessage(R.string.video_chat_txt_connect_exception);
                        LogHelper.error("请求设备IMEI发生错误 Request error " + code + ":" + message);
                    }
                }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(String message) {
                mView.showShortMessage(R.string.video_chat_txt_connect_exception);
                LogHelper.error("请求设备IMEI失败 Request failure " + message);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(String result) {
                handleImeiResponse(result, ticket);
            }
        }).build().postBySign();
    }

    /**
     * 发起视频呼叫
     *
     * @param ticket
     * @param imei
     */
    private void dialVideoCall(String ticket, String imei) {
        LogHelper.info("菊风三基互呼：ticket=" + ticket + ",imei:" + imei);
        // The ticket travels inside the CallParam, and findBabyInfo later reads it back from the
        // active call item.
        JcCallManager.getInstance().call.call(imei, true, new JCCall.CallParam("video", ticket));
    }

    /**
     * 查找宝贝列表中对应的宝贝信息
     * @param list
     * @param currentDevice
     * @return
     */
    private BabyInfo getBabyInf(List<FindBabyInfoResponse.BabyInfo> list, Device currentDevice) {
        BabyInfo info = null;
        // Returns null for a null or empty list or a device without a did; otherwise the first
        // entry whose did matches wins.
        if (list != null && list.size() > 0 && currentDevice != null && !TextUtils.isEmpty(currentDevice.did)) {
            for (FindBabyInfoResponse.BabyInfo share : list) {
                if (share != null && currentDevice.did.equals(share.did)) {
                    info = share.parseBabyInfo();
                    break;
                }
            }
        }
        return info;
    }

    // 初始化
    private void initConfig() {
        // 更新状态
        VideoConfig.getInstance().setOnTalking(true, "");
        // When no user id is set and the brand is oppo or vivo, a VideoRoomCheckService is started
        // with the check-all action.
        did = CallHelper.currentUserId;
        if (TextUtils.isEmpty(did)) {
            // 启动服务
            String brand = Build.BRAND.toLowerCase();
            // Build.BRAND is lower-cased first, so "OPPO" and "oppo" both match.
            if (brand.equals("oppo") || brand.equals("vivo")) {
                Intent intent = new Intent(mView.getContext(), VideoRoomCheckService.class);
                intent.setAction("action.room.check.all");
                mView.getBaseActivity().startService(intent);
            }
        }
    }

    // 点亮屏幕
    private void screenOn() {
        PowerManager pm = (PowerManager) mView.getActivity().getSystemService(Context.POWER_SERVICE);
        if (pm == null) return;
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on; the lock is released
        // right after acquire.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
        if (wakeLock != null) {
            wakeLock.acquire(3000);
            wakeLock.release();
        }
    }

    /**
     * 开始视频通话
     *
     * @param ticket
     */
    public void startVideoCall(String ticket) {
        // 查找当前呼叫用户的设备
        Device device = AQSHApplication.getInstance().getDeviceByDid(did);
        // Without a resolved did there is nothing to dial, so the screen closes.
        if (device == null) {
            mView.showShortToast("device did exception");
            mView.finish();
            return;
        }
        LogHelper.info("发起菊风视频通话的设备：" + device.did);
        String imei = VideoConfig.getInstance().getImei(device.did);
        // No cached IMEI means dialing happens later and asynchronously, in handleImeiResponse
        // once the server replies.
        if (TextUtils.isEmpty(imei)) {
            requestImei(device, ticket);
        } else {
            LogHelper.info("使用缓存设备IMEI:" + imei);
            dialVideoCall(ticket, imei);
        }
    }

    public String getDid() {
        return did;
    }

    /**
     * 查找宝贝信息
     */
    public void findBabyInfo() {
        LogHelper.info("菊风设备did:" + did);
        // The did is derived from the ticket, taken from the view or else from the active call
        // item; a ticket such as "abc_123" gives did "abc", while "a_b_c" splits into three parts
        // and leaves did empty.
        if (TextUtils.isEmpty(did)) {
            String ticket = mView.getTicket();
            if (TextUtils.isEmpty(ticket)) {
                JCCallItem activeCallItem = JcCallManager.getInstance().call.getActiveCallItem();
                if (activeCallItem != null) {
                    ticket = activeCallItem.getTicket();
                }
            }
            if (!TextUtils.isEmpty(ticket)) {
                String[] split = ticket.split("_");
                if (split != null && split.length == 2) {
                    did = split[0];
                }
            }
            if (TextUtils.isEmpty(did)) {
                LogHelper.info("设备did为空");
                return;
            }
        }
        LogHelper.info(" 获取宝贝资料，为了或宝贝的头像信息");
        // Kept in the field so the subscriber below matches baby info against the same device.
        device = AQSHApplication.getInstance().getDeviceByDid(did);
        if (device == null) {
            LogHelper.info("当前设备信息为空！");
            return;
        }
        mView.getTvName().setText(device.nickname);
        mView.getTvTips().setText(R.string.video_chat_answer_intvite_tip);
        BabyInfo babyInfo = new BabyInfoDao().findInfoByDid(did);
        // A locally stored avatar is loaded straight from its path, which also serves as the cache
        // key; otherwise the baby list is fetched from the server.
        if (babyInfo == null || TextUtils.isEmpty(babyInfo.local)) {
            registerSubscription("findBabyInfo", ApiClient.getBabyInfo(device.didId, did)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FindBabyInfoResponse>() {
                        @Override
                        public void call(FindBabyInfoResponse response) {
                            // Status 1 with a matching entry loads the avatar; no match or a
                            // failed status leaves the image view unchanged.
                            if (response != null && response.status == 1) {
                                LogHelper.info(" 获取宝贝资料成功");
                                BabyInfo babyInfo = getBabyInf(response.data, device);
                                if (babyInfo != null) {
                                    loadBabyAvatar(babyInfo, device);
                                }
                            } else {
                                LogHelper.info(" 获取宝贝资料失败");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogHelper.error("VideoChatAction 获取宝贝资料失败");
                        }
                    }));
        } else {
            ImageLoader.getInstance().newBuilder(mView.getContext())
                    .url(babyInfo.local)
                    .cacheKey(babyInfo.local)
                    .placeholder(R.drawable.video_default_ic) // default icon
                    .errorImage(R.drawable.video_default_ic) // error icon
                    .into(mView.getIvAvatar()); // target view

        }
    }

    public void handOff() {
        // A 60 ms vibration marks the hang-up, and the timer is cancelled so the timeout task
        // cannot hang up again.
        VibrateHelp.vSimple(mView.getBaseActivity(), 60);
        if (timer != null) {
            timer.cancel();
        }
        mView.onHandOff();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 开始定时，查看用户是否接通电话
        timer = new Timer();
        roomId = mView.getIntent().getStringExtra("lanlerio.io.RoomId");
        // 获取did
        registerSubscription("JfInfoEvent", EventBus.getInstance().ofType(StringEvent.class)
                .filter(new Func1<StringEvent, Boolean>() {
                    @Override
                    public Boolean call(StringEvent stringEvent) {
                        return stringEvent.code == 101;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<StringEvent>() {
                    @Override
                    public void onNext(StringEvent stringEvent) {
                        LogHelper.info("收到菊风通话通知");
                        if (TextUtils.isEmpty(did)) {
                            did = stringEvent.value;
                            findBabyInfo();
                        }
                    }
                }));

        // 初始化配置
        initConfig();
        // Any ringtone already playing is stopped before it is started again.
        MediaUtils.getInstance().stopPlayingRingtones();
        MediaUtils.getInstance().playingRingtones();
        // 查找宝贝资料
        findBabyInfo();
        long[] pattern = {1000, 500, 1000, 500};
        // Stopped in onDestroy through VibrateHelp.stop.
        VibrateHelp.vComplicated(mView.getContext(), pattern, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared user id keeps the next answer screen's initConfig from reusing this
        // did.
        CallHelper.currentUserId = "";
        MediaUtils.getInstance().stopAll();
        VibrateHelp.stop();// 停止震动
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (timer != null) {
            // answerTimeout is 60000 ms; the task runs on the Timer's own thread, not the main
            // thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    VideoConfig.getInstance().setOnTalking(false, "");
                    handOff();
                }
            }, answerTimeout);
        }
        screenOn();
    }

    public void rejectCall() {
        // The part of roomId before the first underscore is the device id, e.g. "d1_77" builds the
        // command from "d1", "0", the login name and "d1_77"; a roomId such as "__" splits to an
        // empty array and returns.
        if (TextUtils.isEmpty(roomId)) return;
        String nickname = mView.getApp().getCurrentUser().loginname;
        String[] split = roomId.split("\\_");
        if (split.length < 1 || TextUtils.isEmpty(split[0])) return;
        // 发送挂断指令
        String command = CommandUrls.buildCommandD163(split[0], "0", nickname, roomId);
        LogHelper.info("视频编辑挂断指令：" + command);
        DeviceEvent.postMessage(command);
    }
}
