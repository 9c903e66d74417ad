/*
 * Runs the incoming video-call answer screen: it rings and vibrates, shows who is calling, and
 * waits for the user to answer or hang up. onCreate reads the call details from the launching
 * intent, requests a Rong IM token when none was passed, and loads family-member or baby info
 * depending on the room type. handUp connects Rong IM with that token and then opens the single or
 * group chat activity. If the user answers before the token arrives, answerPending defers the
 * connection until the token callback. handOff, the 60-second timer, an EmptyEvent and token
 * failures all close the screen, and isDestroy stops late async callbacks from touching a
 * destroyed view.
 */
package com.lanlerio.im.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.events.EmptyEvent;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.aqsh.utils.glide.GlideCircleTransform;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.activities.VideoChatActivity;
import com.lanlerio.im.activities.VideoGroupChatActivity;
import com.lanlerio.im.base.IVideoChatAnswerAction;
import com.lanlerio.im.base.IVideoChatAnswerView;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VibrateHelp;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.securitysdk.response.RYBaseResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.ErrorHandlerAction;
import app.event.device.DeviceEvent;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoChatAnswerAction extends BaseAction<IVideoChatAnswerView> implements IVideoChatAnswerAction {

    /**
     * Rong IM token taken from the intent or from the token request. It stays null or empty until
     * a request succeeds, and handUp checks it to decide whether to connect now or wait.
     */
    private String token;
    /**
     * Auto-hangup delay in milliseconds: 60 * 1000 = 60000, i.e. 60 seconds after onResume.
     */
    private final int TIMING_TIME = 60 * 1000;

    /**
     * Single-use timer for the auto-hangup. cancelTimer cancels it and sets it to null, because a
     * cancelled Timer cannot schedule again; onResume's null check then skips scheduling.
     */
    private Timer timer = new Timer();
    /**
     * Posts work to the main thread, because the event-bus callback may arrive on another thread
     * while toasts and finishing need the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String userName;
    private String deviceId;
    /**
     * Room id from the intent. The part before the first underscore is used as the device key,
     * e.g. "abc_123" gives "abc".
     */
    private String roomID;
    private String did;
    /**
     * "1" selects the group path (family numbers and VideoGroupChatActivity); any other value,
     * including null, selects the single-chat path.
     */
    private String curRoomType;
    /**
     * Caller name, matched against each family member's login_name to pick the nickname and avatar
     * shown.
     */
    private String startMan;
    /**
     * Set in onDestroy; async token and IM callbacks check it before they touch the view.
     */
    private boolean isDestroy;
    /**
     * Set when the user answers while the token is still missing, so the token success callback
     * connects immediately.
     */
    private boolean answerPending;

    public VideoChatAnswerAction(IVideoChatAnswerView view) {
        super(view);

        // Any EmptyEvent on the bus is handled as the other side hanging up. It clears the talking
        // state and shows a toast at once, then hangs up one second later so the user can read the
        // message.
        registerSubscription(EventBus.getInstance().ofType(EmptyEvent.class).subscribe(new Action1<EmptyEvent>() {
            @Override
            public void call(EmptyEvent o) {
                // 对方已经挂断
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoConfig.getInstance().setOnTalking(false, "");
                        mView.showShortToast(R.string.act_video_chat_txt_answer_off);
                    }
                });

                // 1s后自动挂断。
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handOff();
                    }
                }, 1000);
            }
        }, new ErrorHandlerAction()));
    }

    @Override
    public void onCreate() {
        // Any ringtone that is already playing is stopped first, so the call ringtone starts
        // cleanly and two tones never overlap.
        super.onCreate();

        MediaUtils.getInstance().stopPlayingRingtones();

        MediaUtils.getInstance().playingRingtones();

        Intent intent = mView.getIntent();
        token = intent.getStringExtra("lanlerio.io.Token");

        userName = intent.getStringExtra("lanlerio.io.UserName");

        deviceId = intent.getStringExtra("lanlerio.io.DeviceId");

        roomID = intent.getStringExtra("lanlerio.io.RoomId");

        // Without a token the screen still rings; the token is fetched in the background, and
        // handUp waits for it through answerPending.
        if (TextUtils.isEmpty(token)) {
            LogHelper.info("token 为空，加载token");
            loadTokenAndStart(deviceId, userName, roomID);
        }

        curRoomType = intent.getStringExtra("lanlerio.io.RoomType");

        startMan = intent.getStringExtra("lanlerio.io.start_man");

        did = intent.getStringExtra("lanlerio.io.did");

        // Group calls look up the caller among the device's family numbers; other calls show the
        // device's baby profile.
        if ("1".equals(curRoomType)) {
            findFamilyNumber();
        } else {
            findBabyInfo();
        }

        long[] pattern = {1000, 500, 1000, 500};   // 停止 开启 停止 开启

        VibrateHelp.vComplicated(mView.getContext(), pattern, 0);
    }

    /**
     * 查询房间对应设备的宝贝资料
     */
    public void findBabyInfo() {
        // Does nothing when the room id gives no known device, so the screen keeps its default
        // name and avatar.
        final Device device = getDeviceByRoomId();
        if (device == null) {
            return;
        }
        // The map step runs on the IO thread, because it reads and writes the local BabyInfoDao
        // before the result is delivered on the main thread.
        registerSubscription("findFamilyNumber", ApiClient.getBabyInfo(device.didId, device.did).map(new Func1<FindBabyInfoResponse, BabyInfo>() {
            @Override
            public BabyInfo call(FindBabyInfoResponse findBabyInfoResponse) {

                BabyInfo oldInfo = new BabyInfoDao().findInfoByDid(device.did);
                // Status 1 means success. The first data entry becomes the saved profile, tagged
                // with the device did. On any other status, the cached profile for that did is
                // deleted and an empty BabyInfo is returned, so the avatar uses its placeholder.
                if (findBabyInfoResponse.status == 1) {
                    BabyInfo newInfo = findBabyInfoResponse.data.get(0).parseBabyInfo();
                    newInfo.setDid(device.did);
                    new BabyInfoDao().save(newInfo);
                    return newInfo;
                } else {
                    if (oldInfo != null) {
                        new BabyInfoDao().deleteByDidChecked(oldInfo.getDid());
                    }
                    return new BabyInfo();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BabyInfo>() {
            @Override
            public void call(BabyInfo info) {
                handleBabyInfoRequest(info);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                LogHelper.error("VideoChatAction 获取宝贝资料失败");
                // Passing null still lets handleBabyInfoRequest set the device nickname and the
                // invite tip, even though the avatar is skipped.
                handleBabyInfoRequest(null);
            }
        }));
    }

    /**
     * 群聊接听时查询亲情号
     */
    public void findFamilyNumber() {
        User user = mView.getApp().getCurrentUser();

        Device device = getDeviceByRoomId();

        // Needs both the logged-in user and the room's device; if either is missing, the header
        // keeps its defaults.
        if (device == null || user == null) {
            return;
        }

        // 查询亲情号
        registerSubscription("findDeviceFamilyInfo", ApiClient
                .getFamilyMembers(user.getUserId(), device.did, "KHDIW")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FamilyMemberResponse>() {
                    @Override
                    public void call(FamilyMemberResponse resp) {
                        handleFamilyNumberRequest(resp);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged, and the header text stays unchanged.
                        LogHelper.info(throwable.toString());
                    }
                }));
    }

    /**
     * Splits roomID on underscores and looks up the device by the first part. It returns null when
     * roomID is empty or that first part is empty.
     */
    private Device getDeviceByRoomId() {
        if (TextUtils.isEmpty(roomID)) {
            LogHelper.error("接听界面roomID为空！" + roomID);
            return null;
        }
        String[] rs = roomID.split("\\_");
        if (rs.length <= 0 || TextUtils.isEmpty(rs[0])) {
            LogHelper.error("接听界面roomID错误！" + roomID);
            return null;
        }

        return mView.getApp().findDevice(rs[0]);
    }

    private void handleFamilyNumberRequest(FamilyMemberResponse resp) {
        if (resp == null || resp.data == null || resp.data.size() <= 0) {
            return;
        }

        if (TextUtils.isEmpty(roomID)) {
            return;
        }

        // Unlike getDeviceByRoomId, this requires at least one underscore with text after it:
        // "abc" and "abc_" both split to a single element and return early.
        String[] rs = roomID.split("\\_");
        if (rs.length <= 1 || TextUtils.isEmpty(rs[0])) {
            return;
        }

        boolean isFindStartMan = false;
        for (FamilyMemberEntry entry : resp.data) {
            if (entry == null) {
                continue;
            }
            // Only the first entry whose login_name equals startMan is used. Its name, the invite
            // tip and its avatar path fill the header, and the loop stops there.
            if (!TextUtils.isEmpty(startMan) && startMan.equals(entry.login_name)) {
                TextView textView = mView.getTvNickName();

                if (textView != null) {
                    textView.setText(startMan);
                }

                textView = mView.getTvTips();
                if (textView != null) {
                    textView.setText(R.string.video_chat_answer_intvite_tip);
                }

                loadHeadPortrait(entry.path);

                isFindStartMan = true;
                break;
            }
        }

        // 数据中并没有发起人
        if (!isFindStartMan) {
            Device device = mView.getApp().findDevice(rs[0]);

            if (device == null) {
                return;
            }

            TextView textView = mView.getTvNickName();

            if (textView != null) {
                textView.setText(device.nickname);
            }

            textView = mView.getTvTips();
            if (textView != null) {
                textView.setText(R.string.video_chat_answer_intvite_tip);
            }

        }

    }

    private void handleBabyInfoRequest(BabyInfo info) {
        Device device = getDeviceByRoomId();

        if (info != null && device != null && mView.getIvAvatar() != null) {

            // A null info.path leaves the url null, so the loader has only the placeholder or
            // error drawable to show.
            String path = null;

            if (info.path != null) {
                path = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, info.path);
            }

            // Cache signature built from the id and the upload time, so a newly uploaded photo
            // does not reuse the cached image. For example, id 5 with upload_time "20" gives
            // "520"; a null upload_time adds nothing.
            String version = info.getId() + (info.upload_time == null ? "" : info.upload_time);

            ImageLoader.getInstance().newBuilder(mView.getContext())
                    .setUrl(path)
                    .setSignature(version)
                    .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                    .setPlaceholder(R.drawable.video_default_ic)
                    .setErrorRes(R.drawable.video_default_ic)
                    .into(mView.getIvAvatar());
        }

        if (device != null) {
            TextView textView = mView.getTvNickName();

            if (textView != null) {
                textView.setText(device.nickname);
            }
        }

        // The invite tip is set in every case, even when info or the device is missing.
        TextView textView = mView.getTvTips();
        if (textView != null) {
            textView.setText(R.string.video_chat_answer_intvite_tip);
        }
    }

    private void loadHeadPortrait(String url) {
        // Empty urls are skipped, so the avatar keeps whatever it showed before. Otherwise the
        // image is loaded with a circle crop and video_default_ic as placeholder and error image.
        if (!TextUtils.isEmpty(url) && mView.getIvAvatar() != null) {
            GlideImageLoader.loadImage(mView.getActivity(), url, mView.getIvAvatar(),
                    new GlideCircleTransform(mView.getActivity()),
                    R.drawable.video_default_ic, R.drawable.video_default_ic);
        }
    }

    // 请求融云 token
    private void loadTokenAndStart(String devideid, String myName, final String roomId) {
        // Request parameters for the signed ry_voiptoken call. The device id is sent as uid, and
        // the current time is sent with each request.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", devideid);
        map.put("flag", 396);
        map.put("timestamppp", System.currentTimeMillis());
        map.put("language", ApiClient.getLanguage());
        map.put("rtcversion", "3.0");
        ApiRequest.newBuilder().setParams(map).setApiName("ry_voiptoken")
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        callFail("融云请求Token失败");
                    }
                })
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        callFail("融云请求Token 发生错误 code=" + code + "msg = " + msg);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String value) {
                        // An empty body is ignored with no failure handling, so the screen keeps
                        // ringing until the timer or the user ends it.
                        if (TextUtils.isEmpty(value)) {
                            return;
                        }

                        RYBaseResponse resp = new Gson().fromJson(value, RYBaseResponse.class);

                        switch (resp.code) {
                            // Code 200 carries the token in msg. It is kept here and cached in
                            // VideoConfig under did, and the connection starts only if the user
                            // has already answered and the screen is still alive.
                            case 200:
                                token = resp.msg;
                                VideoConfig.getInstance().setToken(token, did);
                                LogHelper.info("token请求成功");
                                if (answerPending && !isDestroy) {
                                    connectIM(token);
                                }
                                break;
                            // Code 402 posts a DeviceEvent for the device found by did before
                            // failing the call; any other code only clears the talking state and
                            // fails.
                            case 402:
                                String errMsg = "融云获取token失败" + resp.code + ":" + resp.msg;
                                DeviceEvent.post(AQSHApplication.getInstance().findDevice(did));
                                callFail(errMsg);
                                break;
                            default:
                                String error = resp.code + ":" + resp.msg;
                                VideoConfig.getInstance().setOnTalking(false, "");
                                callFail(error);
                                break;

                        }
                    }
                })
                .build()
                .postBySign();
    }

    /**
     * Ends the call from this side: it logs, clears the talking state, shows the message, closes
     * the screen through handOff, and then sends the hang-up command to the device through
     * rejectCall.
     */
    private void callFail(String errMsg) {
        LogHelper.info(errMsg);
        VideoConfig.getInstance().setOnTalking(false, "");
        mView.showShortToast(errMsg);
        // 关闭页面
        handOff();
        rejectCall();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer is null once the call has been answered or hung up, so no auto-hangup is
        // scheduled after that.
        if (timer != null) {
            // 60s后自动挂断
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread 60 seconds after onResume, unless cancelTimer
                    // ran first.
                    VideoConfig.getInstance().setOnTalking(false, "");
                    handOff();
                }
            }, TIMING_TIME);
        }

        screenOn();
    }

    private void screenOn() {
        // Wakes the display for the incoming call: ACQUIRE_CAUSES_WAKEUP turns the screen on when
        // the lock is acquired, and the lock is released right after that.
        PowerManager powerManager = (PowerManager) mView.getActivity().getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
            if (wakeLock != null) {
                wakeLock.acquire(3000);
                wakeLock.release();
            }
        }
    }


    @Override
    public void handUp() {
        LogHelper.info("开始接听、、、、");

        // Marks this room as in a call before connecting, so other code that reads VideoConfig
        // sees the call as taken.
        VideoConfig.getInstance().setOnTalking(true, roomID);

        VibrateHelp.vSimple(mView.getActivity(), 60);

        // Stops the 60-second auto-hangup, so it cannot close the screen while the IM connection
        // is being made.
        cancelTimer();

        if (TextUtils.isEmpty(token)) {
            answerPending = true;
            return;
        }

        connectIM(token);
    }

    private void connectIM(String token) {
        // When Rong IM is already connected, the loading dialog and the connect call are skipped.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            enterVideoChat();
        } else {
            mView.showLoadingDialog();
            RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    LogHelper.info("connectIM()->onError() errorCode=" + errorCode.getValue() + "  msg=" + errorCode.getMessage());
                    // The cached token for did is cleared on every error. An error code of
                    // CONNECTED is still treated as success, so the chat screen opens.
                    VideoConfig.getInstance().clearToken(did);
                    if (!isDestroy) {
                        if (RongIMClient.ErrorCode.CONNECTED == errorCode) {
                            enterVideoChat();
                        } else {
                            mView.closeDialog();
                            mView.showShortToast("IM connect error，errorCode=" + errorCode.getValue() + "  msg=" + errorCode.getMessage());
                            mView.finish();
                        }
                    }
                }

                @Override
                public void onTokenIncorrect() {
                    LogHelper.info("connectIM()->onTokenIncorrect()");
                    VideoConfig.getInstance().clearToken(did);
                    if (!isDestroy) {
                        mView.closeDialog();
                        mView.showShortToast("IM connect error，Token error");
                        mView.finish();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    LogHelper.info("connectIM()->onSuccess()");
                    // The dialog is closed before the isDestroy check; the chat screen opens only
                    // if this screen is still alive.
                    mView.closeDialog();
                    if (!isDestroy) {
                        enterVideoChat();
                    }
                }
            });
        }
    }

    private void enterVideoChat() {
        Intent intent;
        if ("1".equals(curRoomType)) {
            LogHelper.info("接听类型：群聊");
            intent = new Intent(mView.getContext(), VideoGroupChatActivity.class);
        } else {
            LogHelper.info("接听类型：单聊");
            intent = new Intent(mView.getContext(), VideoChatActivity.class);
        }
        // The Answer action and the same room, device, user, token and did extras are handed to
        // the chat activity; the room type only picks which activity is started.
        intent.setAction("lanlerio.act.action.Answer");
        intent.putExtra("lanlerio.io.RoomId", roomID);
        intent.putExtra("lanlerio.io.DeviceId", deviceId);
        intent.putExtra("lanlerio.io.UserName", userName);
        intent.putExtra("lanlerio.io.Token", token);
        intent.putExtra("lanlerio.io.did", did);

        LogHelper.info("开始进入聊天界面");
        mView.getActivity().startActivity(intent);

        // Finishes the answer screen right after starting the chat activity, so pressing back does
        // not return to the ringing screen.
        exit();
    }

    private void exit() {
        mView.finish();
    }


    @Override
    public void handOff() {
        VibrateHelp.vSimple(mView.getActivity(), 60);

        cancelTimer();

        // With notifications disabled, VideoRoomCheckService is asked to resume its room check.
        // Otherwise the video-call notification is cancelled. The screen closes in both cases.
        if (!PermissionUtils2.areNotificationsEnabled(mView.getActivity())) {
            // 通知检测正在被呼叫的服务检测房间
            notifyResumeCheckRoomService(mView.getActivity());
        } else {
            AppHelper.cancelVideoNotification(mView.getContext());
        }

        mView.finish();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void notifyResumeCheckRoomService(Context context) {
        Intent intent = new Intent(context, VideoRoomCheckService.class);
        intent.setAction("action.room.check.resume");
        context.startService(intent);
    }

    @Override
    public void rejectCall() {

        // Sends the hang-up command to the device. It uses the device key from the room id, the
        // room type, the current login name and the full room id, and nothing is sent when the
        // device key is empty.
        String loginName = mView.getApp().getCurrentUser().loginname;

        String[] rs = roomID.split("\\_");

        if (rs.length < 1 || TextUtils.isEmpty(rs[0])) {
            return;
        }

        String cmd = CommandUrls.buildCommandD163(rs[0], curRoomType, loginName, roomID);

        LogHelper.info("视频编辑挂断指令：" + cmd);

        DeviceEvent.postMessage(cmd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before media and vibration stop, so callbacks that arrive later skip every view
        // call.
        isDestroy = true;
        MediaUtils.getInstance().stopAll();

        VibrateHelp.stop();
    }

    /**
     * May return null or an empty string while the token request is still pending.
     */
    @Override
    public String getToken() {
        return token;
    }

}
