/*
 * Handles an incoming video-call push for one device `did`. If no call is in progress, it sets the
 * shared talking flag in `VideoConfig`, asks the server which rooms of that device are active, and
 * picks the first new one-to-one room, or else the first new group room. It then starts the answer
 * screen that matches the device type. That may first need a token request, and the screen is
 * handed to `AppStateMonitor` when an activity cannot be started from the background. Every
 * failure path goes through `callFail`, which clears the talking flag and calls the optional
 * callback. Callers set `did`, the context and the system-push flag before calling one of the
 * `checkRoom` entry points.
 */
package com.lanlerio.im;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.github.mzule.activityrouter.router.Routers;
import com.google.gson.Gson;
import com.lanlerio.anychatcall.AnyChatAnswerActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.events.EmptyEvent;
import com.lanlerio.aqsh.events.StringEvent;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.ads.AppAdController;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.activities.VideoChatAnswerActivity;
import com.lanlerio.im.base.ICheckRoomCallback;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.JcZXVideoChatAnswerActivity;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.securitysdk.response.RYBaseResponse;
import com.lanlerio.txcall.TxVideoChatAnswerActivity;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.event.device.DeviceEvent;
import app.event.device.SimpleEvent;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.api.ApiClient;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

/**
 * One instance serves one incoming call. Notification builders passed to the entry points are
 * stored here and used at most once by the launch methods.
 */
public class VideoChatTaskProcessor {

    /**
     * A single notification id for every call, so a new notify replaces the previous one and
     * `videoCallCanceled` can remove it.
     */
    public static final int VIDEO_CHAT_NOTIFY_ID = 1001;

    /**
     * Held weakly so a pending network callback does not keep an Activity alive; launch paths
     * check that it is still reachable.
     */
    private WeakReference<Context> context;
    private String did;
    /**
     * Set through `setIsSysPushStart`. When true, `isNotOnPhone` ignores a talking flag if no
     * video screen is on top, `isNewVideo` also compares against the stored answer time, and
     * `goJfAnswer` forwards it to `CallHelper`.
     */
    private boolean mIsSysPush;

    /**
     * Pending notification from `checkRoom26`; `startPhoneAnswerActivity` posts it and then clears
     * it, while `goJfZXAnswer` clears it without posting.
     */
    private Notification.Builder mBuilder;
    /**
     * Pending compat notification from the three-argument `checkRoom`. While it is set, a launch
     * that cannot open from the background also plays the ringtone and wakes the screen.
     */
    private NotificationCompat.Builder mCompatBuilder;

    /**
     * Only `onFail` is ever invoked through this reference, from `callFail`.
     */
    private WeakReference<ICheckRoomCallback> callbackWeakReference;

    /**
     * With an empty `did`, both builder entry points return early until `setDid` supplies one.
     */
    public VideoChatTaskProcessor(Context context) {
        this(context, "");
    }

    public VideoChatTaskProcessor(Context context, String did) {
        this(context, did, null);
    }

    /**
     * A null callback leaves the reference null, which `callFail` tolerates.
     */
    public VideoChatTaskProcessor(Context context, String did, ICheckRoomCallback callback) {
        this.did = did;
        this.context = new WeakReference<>(context);

        if (callback!=null) {
            callbackWeakReference = new WeakReference<>(callback);
        }
    }

    /**
     * Sends a signed `ry_findDidRoomCountInfo` request for `did`. Failure and error replies are
     * only logged; only a success body reaches `checkCountingResult`.
     */
    public void checkRoom() {
        HashMap<String, Object> paramDict = new HashMap<>();
        paramDict.put("did", did);
        paramDict.put("timestamppp", System.currentTimeMillis());
        ApiRequest.newBuilder()
                .setParams(paramDict)
                .setApiName("ry_findDidRoomCountInfo")
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        LogHelper.info("检查房间信息失败 " + msg);
                    }
                }).setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                LogHelper.info("检查房间信息错误 " + msg + " " + code);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(String json) {
                checkCountingResult(json);
            }
        }).build().postBySign();
    }

    /**
     * Chooses at most one room to answer. The first pass scans one-to-one rooms (type "0"), the
     * second scans group rooms (type "1"), and it clears the talking flag when neither starts or
     * keeps a call.
     */
    private void checkCountingResult(String json) {
        LogHelper.info("检查房间结果：" + json);
        if (TextUtils.isEmpty(json)) return;

        // When a video screen is already on top of the activity stack, the result is dropped so
        // the call in progress is not replaced.
        if (AppAdController.getActivityStack()!=null && AppAdController.getActivityStack().size()>0) {
            Activity currActivity = AppAdController.getActivityStack().peek();
            if (currActivity instanceof com.lanlerio.aqsh.ui.common.core.BaseActivity)
            {
                if (((com.lanlerio.aqsh.ui.common.core.BaseActivity) currActivity).isVideoActivity()) {
                    LogHelper.info("正在通话界面，不处理房间检查的结果");
                    return;
                }
            }
        }

        // Any status other than 1 counts as a failed check and releases the talking flag through
        // `callFail`.
        VideoRoomCheckService.CheckOnlineResponse response = new Gson().fromJson(json, VideoRoomCheckService.CheckOnlineResponse.class);
        if (response.status != 1) {
            callFail("房间人数检查异常 status" + response.status + " " + response.msg);
            return;
        }
        // True once an answer screen has been launched, or when a room that is not new was seen
        // while a video screen is in front. Only a false value clears the talking flag at the end.
        boolean hasRoomEstablished = false;
        if (response.data != null && response.data.size() > 0) {
            AQSHApplication myApplication = AQSHApplication.getInstance();
            // Rooms that are null, empty (count ≤ 0) or of another type are skipped.
            for (VideoRoomCheckService.RoomInfo roomInfo : response.data) {
                if (roomInfo == null) {
                    continue;
                }
                if (roomInfo.count <= 0) {
                    continue;
                }
                if (!"0".equals(roomInfo.type)) {
                    continue;
                }
                // Serves both as the `VideoConfig` key for the last known start time and as the
                // expected `room_num`. For example, did "D1" and login "alice" give "D1_alice".
                String roomNum = did + "_" + myApplication.getCurrentUser().loginname;
                String callTime = VideoConfig.getInstance().getString(roomNum);
                // The newness test runs before the room-number match, so a repeated room only
                // records whether a video screen is in front and the scan goes on. The value from
                // the last such room stands if nothing later launches.
                if (!isNewVideo(roomNum, roomInfo.start_time, callTime, mIsSysPush)) {
                    hasRoomEstablished = isVideoInFront();
                    continue;
                }

                if (!roomNum.equals(roomInfo.room_num)) {
                    continue;
                }

                LogHelper.info("Lixian查询单聊房间callTime:" + callTime + ",startTime:" + roomInfo.start_time);
                // Saving the server start time makes a repeated push for the same room start fail
                // `isNewVideo` on the next check.
                VideoConfig.getInstance().put(roomNum, roomInfo.start_time);

                String ry_token = VideoConfig.getInstance().getToken(did);
                String userName = myApplication.getCurrentUser().loginname;
                // Used as the `DeviceId` extra and as the `uid` of the token request.
                String roomID = "p_" + myApplication.getCurrentUser().uniqueid;
                Device selectedDevice = AQSHApplication.getInstance().getDeviceByDid(did);
                if (selectedDevice == null) {
                    callFail("Lixian当前单聊视频通话设备是null："+did);
                    // Returning here skips the reset at the end, so the talking flag is released
                    // through callFail first.
                    return;
                }
                // Dispatch by device type. A ticket on a RyThree device goes to `goJfAnswer`, and
                // RyFive goes to `goJfZXAnswer`. RyOne or RyTwo with no cached token fetches one
                // first. Every other case starts the answer screen with the cached token as it is.
                if (!TextUtils.isEmpty(roomInfo.ticket) && DeviceStatusUtils.isRyThree(selectedDevice)) {
                    LogHelper.info("当前视频通话是菊风："+did);
                    notifyJfDeviceInfo(did);
                    goJfAnswer(roomInfo.ticket,roomNum);
                } else if (DeviceStatusUtils.isRyFive(selectedDevice)) {
                    goJfZXAnswer(userName, roomNum);
                } else if (TextUtils.isEmpty(ry_token) && DeviceStatusUtils.isRyOneOrTwo(selectedDevice)) {
                    loadTokenAndStart(roomID, userName, roomNum);
                } else {
                    startPhoneAnswerActivity(ry_token, roomID, userName,roomNum);
                }

                // Stops after the first launch, so one check result never opens two calls.
                hasRoomEstablished = true;
                break;
            }

            // The group pass runs only when no one-to-one room was handled. It keys on
            // "did_group", does not compare `room_num`, and has no ticket branch; an empty cached
            // token always triggers a token request.
            if (!hasRoomEstablished) {
                for (VideoRoomCheckService.RoomInfo roomInfo : response.data) {
                    if (roomInfo == null) {
                        continue;
                    }
                    if (roomInfo.count <= 0) {
                        continue;
                    }
                    if (!"1".equals(roomInfo.type)) {
                        continue;
                    }
                    String roomNum = did + "_group";
                    String callTime = VideoConfig.getInstance().getString(roomNum);
                    if (!isNewVideo(roomNum, roomInfo.start_time, callTime, mIsSysPush)) {
                        hasRoomEstablished = isVideoInFront();
                        continue;
                    }
                    LogHelper.info("Lixian查询群聊房间callTime:" + callTime + ",startTime:" + roomInfo.start_time);
                    // Records the group start time, so the same group call is not offered twice.
                    VideoConfig.getInstance().put(roomNum, roomInfo.start_time);

                    String ry_token = VideoConfig.getInstance().getToken(did);
                    String userName = myApplication.getCurrentUser().loginname;
                    String roomID = "p_" + myApplication.getCurrentUser().uniqueid;
                    Device selectedDevice = AQSHApplication.getInstance().getDeviceByDid(did);
                    if (selectedDevice == null) {
                        callFail("Lixian当前单聊视频通话设备是null："+did);
                        return;
                    }
                    if (DeviceStatusUtils.isRyFive(selectedDevice)) {
                        goJfZXAnswer(userName, roomNum);
                    } else if (TextUtils.isEmpty(ry_token)) {
                        loadTokenAndStart(roomID, userName, roomNum);
                    } else {
                        startPhoneAnswerActivity(ry_token, roomID, userName, roomNum);
                    }
                    hasRoomEstablished = true;
                    break;
                }
            }
        } else {
            // Null or empty room data counts as a failed check.
            callFail("房间人数检查异常 数据为空");
            return;
        }
        // Releasing the flag here keeps the next push from being rejected as "already in a call".
        if (!hasRoomEstablished)
            VideoConfig.getInstance().setOnTalking(false, "");
    }

    /**
     * True only when the top of the app's activity stack is a `BaseActivity` that reports itself
     * as a video screen. An empty or missing stack gives false.
     */
    private boolean isVideoInFront() {
        if (AppAdController.getActivityStack() != null && AppAdController.getActivityStack().size() > 0) {
            Activity currActivity = AppAdController.getActivityStack().peek();
            if (currActivity instanceof BaseActivity) {
                if (((BaseActivity) currActivity).isVideoActivity()) {
                    LogHelper.info("正在通话界面");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The shared failure exit: it logs, clears the talking flag and notifies the callback only if
     * it has not been collected.
     */
    private void callFail(String msg) {
        LogHelper.info(msg);
        VideoConfig.getInstance().setOnTalking(false, "");
        if (callbackWeakReference!=null) {
            ICheckRoomCallback callback = callbackWeakReference.get();
            if (callback!=null) {
                callback.onFail();
            }
        }
    }

    /**
     * Requests a voip token for `roomID` and then starts the answer screen. Failure, error, code
     * 402 and any other code all end in `callFail`. An empty success body returns without further
     * action.
     */
    private void loadTokenAndStart(final String roomID, final String userName, final String roomNum) {
        HashMap<String, Object> paramDict = new HashMap<>();
        paramDict.put("uid", roomID);
        paramDict.put("flag", 396);
        paramDict.put("timestamppp", System.currentTimeMillis());
        paramDict.put("language", ApiClient.getLanguage());
        paramDict.put("rtcversion", "3.0");
        ApiRequest.newBuilder()
                .setParams(paramDict)
                .setApiName("ry_voiptoken")
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        callFail("融云请求Token失败");
                    }
                }).setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                callFail("融云请求Token " + "发生错误 code=" + code+ "msg = " + msg);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(String json) {
                // the response carries the token, so only its presence is logged
                LogHelper.printKeyValue("ry_voiptoken", TextUtils.isEmpty(json) ? "empty response" : "response received");
                if(TextUtils.isEmpty(json))return;
                RYBaseResponse baseRespon = new Gson().fromJson(json, RYBaseResponse.class);
                // On code 200 `msg` carries the token, which is cached per `did` so the next call
                // for this device skips the request.
                switch (baseRespon.code) {
                    case 200:
                        final String rongToken = baseRespon.msg;
                        VideoConfig.getInstance().setToken(rongToken, did);
                        startPhoneAnswerActivity(rongToken, roomID, userName,roomNum);
                        break;
                    case 402:
                        final String outDateResult = "融云获取token失败" + baseRespon.code + ":" + baseRespon.msg;
                        // On code 402 a `DeviceEvent` is posted for the device before the failure
                        // is reported.
                        DeviceEvent.post(AQSHApplication.getInstance().findDevice(did));
                        callFail(outDateResult);
                        break;
                    default:
                        final String errorMessage = baseRespon.code + ":" + baseRespon.msg;
                        VideoConfig.getInstance().setOnTalking(false, "");
                        callFail(errorMessage);
                        break;

                }
            }
        }).build().postBySign();
    }


    /**
     * Publishes the device id to `CallHelper` and as a `StringEvent` before the answer page opens.
     */
    private void notifyJfDeviceInfo(String did) {
        CallHelper.currentUserId = did;
        StringEvent.sendString(did);
    }

    /**
     * Builds and starts the answer screen. A missing context or an empty `roomNum` clears the
     * talking flag. An empty token on RyOne or RyTwo, or any RyThree device, returns with no
     * action here, since RyThree is handled by `goJfAnswer`.
     */
    private void startPhoneAnswerActivity(final String token, final String roomId, final String userName,final String roomNum) {
        if (context == null || context.get() == null || TextUtils.isEmpty(roomNum)) {
            VideoConfig.getInstance().setOnTalking(false, "");
            return;
        }
        Device device = AQSHApplication.getInstance().getDeviceByDid(did);
        if(DeviceStatusUtils.isRyOneOrTwo(device)&&TextUtils.isEmpty(token)){
            return;
        }
        if(device != null && DeviceStatusUtils.isRyThree(device)){
            LogHelper.info("当前视频通话是菊风");
            return;
        }
        Intent intent;
        // Screen choice: AnyChat devices get `AnyChatAnswerActivity`, RySix gets
        // `TxVideoChatAnswerActivity`, and all others get `VideoChatAnswerActivity`.
        if(DeviceStatusUtils.isAnyChat(device)){
            intent = new Intent(this.context.get(),AnyChatAnswerActivity.class);
        }else if(DeviceStatusUtils.isRySix(device)){
            intent = new Intent(this.context.get(), TxVideoChatAnswerActivity.class);
        }else {
            intent = new Intent(this.context.get(), VideoChatAnswerActivity.class);
        }
        // A room number such as "D1_group" is sent as room type "1"; "D1_alice" is sent as "0".
        if (roomNum.contains("_group")) {
            intent.putExtra("lanlerio.io.RoomType", "1");
        } else {
            intent.putExtra("lanlerio.io.RoomType", "0");
        }
        intent.putExtra("lanlerio.io.UserName", userName);
        intent.putExtra("lanlerio.io.DeviceId", roomId);

        intent.putExtra("lanlerio.io.RoomId", roomNum);
        intent.putExtra("lanlerio.io.Token", token);
        intent.putExtra("lanlerio.io.did", did);

        // `FLAG_ACTIVITY_NEW_TASK` is needed because the context may be a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager mNotificationManager = (NotificationManager) this.context.get().getSystemService(Context.NOTIFICATION_SERVICE);

        // Posts whichever stored notification exists and then nulls it, so a later launch from
        // this instance does not post it again.
        if (mNotificationManager != null) {
            if (mCompatBuilder != null) {
                // When the activity can neither be opened from the background nor the app is in
                // front, the ringtone and screen wake are the only signal the user gets.
                if (!SystemUtils.isCanStartActivityInBg() && !AQSHApplication.getInstance().isAppOnForeground()) {
                    MediaUtils.getInstance().playingRingtones();
                    wakeUpScreen();
                }
                mNotificationManager.notify(VIDEO_CHAT_NOTIFY_ID,	mCompatBuilder.build());
                mCompatBuilder = null;
            }

            if (mBuilder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mNotificationManager.notify(VIDEO_CHAT_NOTIFY_ID,	mBuilder.build());
                mBuilder = null;
            }
        }

        // In the foreground, or when background starts are allowed, the screen opens now.
        // Otherwise the intent is given to `AppStateMonitor` instead of being started.
        if (AQSHApplication.getInstance().isAppOnForeground()
                || SystemUtils.isCanStartActivityInBg()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context!=null && context.get()!=null)
            {
                context.get().startActivity(intent);
            }
        } else {
            AQSHApplication myApplication = AQSHApplication.getInstance();
            if (myApplication!=null)
            {
                AppStateMonitor appStateMonitor = myApplication.getAppStateMonitor();
                if (appStateMonitor!=null)
                {
                    appStateMonitor.setIntent(intent);
                }
            }
        }
    }


    /**
     * The dim wake lock with `ACQUIRE_CAUSES_WAKEUP` turns the screen on; `acquire(3000)` releases
     * it on its own after 3 seconds.
     */
    private void wakeUpScreen() {
        if (context != null) {
            PowerManager pm = (PowerManager) context.get().getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                wl.acquire(3000);
            }
        }
    }

    /**
     * Re-runs the check with the builder already stored, for a tap on the notification.
     */
    public void checkRoom(String time,String roomNum)
    {
        LogHelper.info("LiXian 点击通知跳转界面时查询房间 是否是点击系统推送："+mIsSysPush);
        checkRoom26(time,roomNum,mBuilder);
    }

    /**
     * Entry point for a `Notification.Builder`. It stores the builder, needs a non-empty `did`,
     * and drops the call when `isNotOnPhone` is false.
     */
    public void checkRoom26(String time,String roomNum,final Notification.Builder builder) {
        this.mBuilder = builder;
        if (TextUtils.isEmpty(did)) {
            LogHelper.info("检查房间异常 设备did为空");
            return;
        }

        LogHelper.info("判断是否正在通话did:" + did + ",mIsSysPush:" + mIsSysPush);


        if (isNotOnPhone()) {
            LogHelper.info("没有正在通话");
            // One-to-one rooms need a fresh time and a non-empty room number. Any room number
            // containing "group" is checked whatever its age. For example, "D1_alice" sent 4
            // minutes ago is rejected, while "D1_group" from an hour ago is checked.
            if ((isFresh(time) && !TextUtils.isEmpty(roomNum)  && !roomNum.contains("group")) || (!TextUtils.isEmpty(roomNum) && roomNum.contains("group"))) {
                LogHelper.info("开始检查房间信息");
                // The talking flag is set before the request, so pushes that arrive while it is in
                // flight are dropped as busy.
                VideoConfig.getInstance().setOnTalking(true, roomNum);
                checkRoom();
            } else {
                LogHelper.info("单聊时间过期或者，房间号为空，无法开启检查房间。isFresh()="+isFresh(time));
                // A stale call becomes a missed-call style notification that opens the home route.
                // Its text is the call time shifted by the time-zone offset, formatted as MM-dd
                // HH:mm, followed by the tip string.
                if (builder != null) {
                    Intent intent = Routers.resolve(context.get(), "SecurityGuard://home");
                    PendingIntent pendingIntent = PendingIntent.getActivity(context.get(), 0, intent, AppUtils.getPendingIntentFlags());
                    builder.setContentIntent(pendingIntent);
                    Date invokeDate = DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", time);
                    builder.setContentText(DateUtils2.formatDatePattern("MM-dd HH:mm", DateUtils2.addTimeZoneOffset(invokeDate)) + context.get().getString(R.string.notify_someone_call_tips));
                    NotificationManager mNotificationManager = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mNotificationManager.notify(VIDEO_CHAT_NOTIFY_ID, builder.build());
                    }
                }
            }
        } else {
            LogHelper.info("正在通话中，此次呼叫被遗弃");
        }
    }

    /**
     * A talking flag alone blocks only ordinary pushes. A system-push tap proceeds whenever no
     * video screen is on top.
     */
    private boolean isNotOnPhone() {
        return (!VideoConfig.getInstance().isOnPhone() || (mIsSysPush && !isVideoInFront()));
    }

    /**
     * Replaces the weak reference; the launch paths use whichever context was set last.
     */
    public void setContext(Context context) {
        this.context = new WeakReference<>(context);
    }

    public void setDid(String did) {
        this.did = did;
    }

    /**
     * Must be called before an entry point, because `isNotOnPhone` and `isNewVideo` read it.
     */
    public void setIsSysPushStart(boolean isPush) {
        this.mIsSysPush = isPush;
    }

    /**
     * Replaces any callback from the constructor; only its `onFail` is called here.
     */
    public void setOnSuccessCallback(ICheckRoomCallback callback) {
        callbackWeakReference = new WeakReference<>(callback);
    }

    /**
     * Same flow as `checkRoom26`, but for a compat builder. The stale-call notification is posted
     * without an SDK check, and the stored builder enables the ringtone and wake in the launch
     * methods.
     */
    public void checkRoom(String time,String roomNum,final NotificationCompat.Builder builder) {
        this.mCompatBuilder = builder;
        if (TextUtils.isEmpty(did)) {
            LogHelper.info("检查房间异常 设备did为空");
            return;
        }

        LogHelper.info("判断是否正在通话did:" + did + ",mIsSysPush:" + mIsSysPush);



        if (isNotOnPhone()) {
            LogHelper.info("没有正在通话");

            if ((isFresh(time) && !TextUtils.isEmpty(roomNum)  && !roomNum.contains("group")) || (!TextUtils.isEmpty(roomNum)&&roomNum.contains("group"))) {
                LogHelper.info("开始检查房间信息");
                VideoConfig.getInstance().setOnTalking(true, roomNum);
                checkRoom();
            } else {
                LogHelper.info("单聊时间过期或者，房间号为空，无法开启检查房间。isFresh()="+isFresh(time));

                if (builder != null) {
                    Intent intent = Routers.resolve(context.get(), "SecurityGuard://home");
                    PendingIntent pendingIntent = PendingIntent.getActivity(context.get(), 0, intent, AppUtils.getPendingIntentFlags());
                    builder.setContentIntent(pendingIntent);
                    Date invokeDate = DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", time);
                    builder.setContentText(DateUtils2.formatDatePattern("MM-dd HH:mm",
                            DateUtils2.addTimeZoneOffset(invokeDate)) + context.get().getString(R.string.notify_someone_call_tips));
                    NotificationManager mNotificationManager = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null) {
                        mNotificationManager.notify(VIDEO_CHAT_NOTIFY_ID, builder.build());
                    }
                }
            }
        } else {
            LogHelper.info("正在通话中，此次呼叫被遗弃");
        }
    }

    /**
     * Opens the answer page through `CallHelper` with the ticket and room number. When the feature
     * is disabled, the call ends through `callFail`.
     */
    public void goJfAnswer(String ticket,String mRoomID) {
        LogHelper.info("通过三基调起菊风：true,ticket:" + ticket);
        // When the feature is off, the talking flag is released through callFail.
        if(!AQSHApplication.featureEnabled){
            callFail("菊风未初始化");
            return;
        }
        if (context == null || context.get() == null || TextUtils.isEmpty(mRoomID)) {
            return;
        }
        if (mIsSysPush) {
            LogHelper.info("通过点击系统通知栏进入视频通话等待接听界面时当次sdk启动接听界面未成功mIsSysPush："+mIsSysPush);
        }
        CallHelper.openAnswerPageChecked(context.get(), true, ticket, mRoomID, mIsSysPush);
    }

    /**
     * Like `startPhoneAnswerActivity`, but for RyFive-style calls. It passes no token or device-id
     * extras, and it clears the stored builders without posting them.
     */
    public void goJfZXAnswer(String userName, String roomNum) {
        LogHelper.info("gojfzx");
        if (context == null || context.get() == null || TextUtils.isEmpty(roomNum)) {
            //更改为未接听
            VideoConfig.getInstance().setOnTalking(false, "");
            return;
        }
        Device device = AQSHApplication.getInstance().getDeviceByDid(did);
        // RyThree calls are left to `goJfAnswer`.
        if(device != null && DeviceStatusUtils.isRyThree(device)){
            LogHelper.info("当前视频通话是菊风");
            return;
        }
        if(!AQSHApplication.featureEnabled){
            callFail("菊风未初始化");
            return;
        }
        // Uses the same extra keys and room-type rule as `startPhoneAnswerActivity`, so "…_group"
        // maps to "1".
        Intent intent = new Intent(this.context.get(), JcZXVideoChatAnswerActivity.class);
        if (roomNum.contains("_group")) {
            intent.putExtra("lanlerio.io.RoomType", "1");
        } else {
            intent.putExtra("lanlerio.io.RoomType", "0");
        }
        intent.putExtra("lanlerio.io.UserName", userName);
        intent.putExtra("lanlerio.io.RoomId", roomNum);
        intent.putExtra("lanlerio.io.did", did);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManager mNotificationManager = (NotificationManager) this.context.get().getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            if (mCompatBuilder != null) {
                if (!SystemUtils.isCanStartActivityInBg() && !AQSHApplication.getInstance().isAppOnForeground()) {
                    MediaUtils.getInstance().playingRingtones();
                    wakeUpScreen();
                }
                mCompatBuilder = null;
            }

            if (mBuilder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mBuilder = null;
            }
        }

        // The same choice between launching now and deferring to `AppStateMonitor` as in
        // `startPhoneAnswerActivity`.
        if (AQSHApplication.getInstance().isAppOnForeground() || SystemUtils.isCanStartActivityInBg()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (context!=null && context.get()!=null)
            {
                context.get().startActivity(intent);
            }

        } else {
            AQSHApplication myApplication = AQSHApplication.getInstance();
            if (myApplication!=null)
            {
                AppStateMonitor appStateMonitor = myApplication.getAppStateMonitor();
                if (appStateMonitor!=null)
                {
                    appStateMonitor.setIntent(intent);
                }
            }
        }
    }

    /**
     * The gap is taken as an absolute value, so times slightly ahead of now also count. For
     * example, a call at 12:00:00 checked at 12:02:59 gives 179000 ms and is fresh, while 12:03:00
     * gives 180000 ms and is not. An empty time is never fresh.
     */
    public boolean isFresh(String invokeTime) {
        // the call time must lie within 180 seconds of now
        if (!TextUtils.isEmpty(invokeTime)) {
            Date nowDate = DateUtils2.formatMillisToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
            Date receiveDate = DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", invokeTime);
            long freshTime1 = Math.abs(nowDate.getTime() - receiveDate.getTime());
            return freshTime1 < 180000L;
        }
        return false;
    }

    /**
     * A room is new when the server start time is non-empty and differs from the stored call time.
     * For a system push it is also new if it differs from the time stored under "answer" +
     * roomNum. For example, with stored "T1" and server "T1", a normal push gives false, while a
     * system push with answer time "T0" gives true. An empty start time always gives false.
     */
    public boolean isNewVideo(String roomNum, String reqStartTime,String callTime,boolean isSysPush){
        LogHelper.info("Lixian isSysPush:"+isSysPush);
        if (!TextUtils.isEmpty(reqStartTime) && !reqStartTime.equals(callTime)) {
            return true;
        }
        if(isSysPush){
            String strAnswerTime = "answer"+roomNum;
            String ansTime = VideoConfig.getInstance().getString(strAnswerTime);
            LogHelper.info("Lixian ansTime:"+ansTime);
            if (!TextUtils.isEmpty(reqStartTime) && !reqStartTime.equals(ansTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts a `SimpleEvent` only for a fresh invoke time; an expired rejection is ignored.
     */
    public void rejectCall(String invokeTime)
    {
        if (isFresh(invokeTime)) {
            SimpleEvent.post();
        }
    }

    /**
     * Returns true only when the time is fresh and the cancelled room is the one the talking flag
     * names. The flag is then cleared and an `EmptyEvent` sent.
     */
    public boolean videoCallCanceled(String invokeTime,String roomNum) {
        if (isFresh(invokeTime)) {
            String talkingRoomNum = VideoConfig.getInstance().getTalkingRoomNum();
            if (VideoConfig.getInstance().isOnPhone() && !TextUtils.isEmpty(talkingRoomNum) && talkingRoomNum.equals(roomNum)) {
                VideoConfig.getInstance().setOnTalking(false,"");
                EmptyEvent.sendEmpty();
                // The ringtone, notification and deferred intent are cleaned up only when
                // background starts are disallowed, because only that path sets them up.
                if (!SystemUtils.isCanStartActivityInBg()) {
                    MediaUtils.getInstance().stopPlayingRingtones();
                    NotificationManager mNotificationManager = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(VIDEO_CHAT_NOTIFY_ID);
                    }
                    AppStateMonitor appMonitor = AQSHApplication.getInstance().getAppStateMonitor();
                    if(appMonitor != null){
                        appMonitor.setIntent(null);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
