/*
 * Drives the outgoing video call screen, from ringing to closing. onCreate listens for SimpleEvent
 * rejection events, reads the called device did from the intent, marks VideoConfig as talking,
 * clears the call notification and loads the callee's names and avatar from the local baby record
 * or from the server. setTimerCheckAnswer arms a 60-second no-answer check whose tip message is
 * shown when intendToLeave runs. All exit paths end in finish, which stops sounds, plays the end
 * tone and closes the activity after 1.5 seconds. notifyServerRoomNum reports the room and its
 * head count to the server.
 */
package com.lanlerio.jccall.videochat;

import android.app.Activity;
import android.app.NotificationManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.juphoon.cloud.JCCallItem;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.jcutils.JcCallManager;
import com.lanlerio.jccall.view.VideoChatView;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.util.log.LogHelper;

import app.event.device.SimpleEvent;
import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoChatPresenter extends BaseAction<VideoChatView> {

    /**
     * Set by setRoomNum; it must be set before onCreate for initConfig to pass it on, otherwise
     * null is marked as the talking room.
     */
    private String roomNum;
    /**
     * 被呼叫的设备did
     */
    private String did;
    /**
     * 被呼叫的设备信息
     */
    private Device device;
    /**
     * 当界面销毁时设置为true
     */
    private boolean destroyed;
    /**
     * 已主动请求离开
     */
    private boolean leaveRequested;
    /**
     * 没人接听超时
     */
    private boolean timedOut;
    /**
     * 超时后退出时要弹出的提示语
     */
    private String tipMessage = "";


    public VideoChatPresenter(VideoChatView mView) {
        super(mView);
    }

    /**
     * 取消视频通知
     */

    private void cancelNotification() {
        // Notification id 1001 is the same id that finish cancels; nothing is done when
        // notifications are disabled.
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            LogHelper.info("取消视频通知");
            NotificationManager notificationManager = (NotificationManager) mView.getActivity().getSystemService("notification");
            if (notificationManager != null) {
                notificationManager.cancel(1001);
            }
        }
    }


    /***
     * 获取备注名
     */
    private String getDisplayName(Device device) {
        // The role name wins when it is set, e.g. role "Mom" with nickname "Tom" shows "Mom"; an
        // empty role falls back to the nickname.
        String displayName = TextUtils.isEmpty(device.role) ? device.nickname : device.role;
        return displayName;
    }

    /***
     * 设置头像
     */
    private void loadAvatar(String iconName, String storeName, ImageView imageView) {
        // Used for server images: the cache key is storeName rather than the URL, and the session
        // cookie is sent as a header.
        ImageLoader.getInstance().newBuilder(mView.getContext())
                .load(iconName)
                .cacheKey(storeName)
                .headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                .placeholder(R.drawable.video_default_ic)
                .error(R.drawable.video_default_ic)
                .into(imageView);
    }

    /**
     * Used for the locally stored path, which serves as both source and cache key, with no cookie
     * header.
     */
    private void loadAvatarUrl(String url, ImageView imageView) {
        ImageLoader.getInstance().newBuilder(mView.getContext())
                .load(url)
                .cacheKey(url)
                .placeholder(R.drawable.video_default_ic)
                .error(R.drawable.video_default_ic)
                .into(imageView);
    }

    /**
     * 断开
     */
    private void disconnect() {
        LogHelper.info("开始断开连接、、、、、、");
        finish();
    }

    /**
     * 关闭活动
     */
    private void finish() {
        // Order of teardown: clear the talking flag, cancel notification 1001, stop every sound
        // and play the end tone; the activity closes after a 1500 ms delay so the tone can play.
        LogHelper.info("准备关闭界面");
        VideoConfig.getInstance().setOnTalking(false, "");
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            NotificationManager notificationManager = (NotificationManager) mView.getActivity().getSystemService("notification");
            if (notificationManager != null) {
                notificationManager.cancel(1001);
            }
        }
        LogHelper.info("关闭所有的声音");
        MediaUtils.getInstance().stopAll();
        LogHelper.info("播放结束音");
        MediaUtils.getInstance().playingFinishSound();

        // The cast requires the VideoChatView implementation to be an Activity.
        registerSubscription(Observable.just(1)
                .delay(1500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer t) {
                        LogHelper.info("关闭界面");
                        ((Activity) mView).finish();
                    }
                }, new EmptyErrorAction()));
    }

    /***
     * 获取宝贝资料
     */
    private BabyInfo getBabyInf(List<FindBabyInfoResponse.BabyInfo> babyInfos, Device device) {
        // Returns the parsed entry whose did matches the device, or null for an empty list, a
        // missing device or did, or no match.
        if (babyInfos == null || babyInfos.size() <= 0 || device == null
                || TextUtils.isEmpty(device.did))
            return null;
        for (FindBabyInfoResponse.BabyInfo babyInfo : babyInfos) {
            if (babyInfo == null)
                continue;
            if (device.did.equals(babyInfo.did)) {
                return babyInfo.parseBabyInfo();
            }
        }
        return null;
    }

    private String getString(int resId) {
        return mView.getContext().getString(resId);
    }

    private void initConfig() {
        // Reads the called device did from the intent extra "lanlerio.io.did"; findBabyInfo
        // returns early when it is missing.
        did = mView.getIntent().getStringExtra("lanlerio.io.did");
        VideoConfig.getInstance().setOnTalking(true, roomNum);
        cancelNotification();
    }


    private void showToastAndExitDelay(String msg) {
        // Does nothing once the screen is destroyed; otherwise shows the message and then runs the
        // delayed finish.
        if (destroyed) {
            return;
        }

        mView.showMsg(msg);
        disconnect();
    }

    /**
     * A successful call shows the completion tip and a failed one shows the rejection text; both
     * close the screen.
     */
    public void onCallResult(boolean success) {
        if (success) {
            showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
        } else {
            showToastAndExitDelay(getString(R.string.act_video_chat_txt_reject));
        }
    }

    public void setRoomNum(String roomId, String ticket) {
        LogHelper.info("菊风视频通话通知服务器");
        // Stores roomId as roomNum, which initConfig and notifyServerRoomNum send.
        this.roomNum = roomId;
    }

    /***
     * 查询宝贝资料
     */
    public void findBabyInfo() {
        // Fills the nickname and role labels, then loads the same avatar into three image views.
        if (TextUtils.isEmpty(did))
            return;
        LogHelper.info(" 获取宝贝资料，为了或宝贝的头像信息");
        device = AQSHApplication.getInstance().getDeviceByDid(did);
        if (device == null) {
            LogHelper.info("当前设备信息为空！");
            return;
        }

        // 备注名
        //设置昵称
        mView.getTvNickName().setText(device.nickname);
        mView.getTvRoleName().setText(getDisplayName(device));
        mView.getTvWaitingRoleName().setText(getDisplayName(device));
        BabyInfoDao dao = new BabyInfoDao();
        BabyInfo babyInfo = dao.findInfoByDid(did);
        // A stored local image path wins, and no server request is made.
        if (babyInfo != null && !TextUtils.isEmpty(babyInfo.local)) {
            LogHelper.info("使用本地宝贝资料");
            loadAvatarUrl(babyInfo.local, mView.getIvAvatar());
            loadAvatarUrl(babyInfo.local, mView.getIvWaitingAvatar());
            loadAvatarUrl(babyInfo.local, mView.getIvSmallAvatar());
        } else {
            // The request runs on the IO scheduler and its result is handled on the main thread,
            // so the views can be updated directly.
            registerSubscription("findBabyInfo", ApiClient.getBabyInfo(device.didId, did).subscribeOn(
                    Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<FindBabyInfoResponse>() {
                        @Override
                        public void call(FindBabyInfoResponse response) {
                            if (response == null || response.status != 1) {

                                LogHelper.info(" 获取宝贝资料失败");

                            } else {
                                LogHelper.info(" 获取宝贝资料成功");
                                BabyInfo info = getBabyInf(response.data, device);
                                if (info != null) {
                                    String url = null;
                                    if (info.path != null) {
                                        String baseUrl = ApiClient.getBaseUrl();
                                        url = ApiClient.buildDownloadUrl(baseUrl, device.did, info.path);
                                    }
                                    // Ties the avatar cache to the upload time, e.g. id "42" with
                                    // upload_time "1001" gives "421001", and "42" when upload_time
                                    // is null; url stays null when info.path is null.
                                    String storeKey = info.getBabyInfoId() + (info.upload_time == null ? "" : info.upload_time);
                                    loadAvatar(url, storeKey, mView.getIvAvatar());
                                    loadAvatar(url, storeKey, mView.getIvWaitingAvatar());
                                    loadAvatar(url, storeKey, mView.getIvSmallAvatar());
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            LogHelper.error("VideoChatAction 获取宝贝资料失败");
                        }
                    }));

        }
    }


    public void intendToLeave() {
        // The flag stops a later rejection event from closing the screen a second time; after a
        // no-answer timeout, the stored tip is shown before leaving.
        leaveRequested = true;
        if (timedOut) {
            showToastAndExitDelay(tipMessage);
        } else {
            disconnect();
        }
    }

    /**
     * 将房间号和房间人数上报
     */
    public void notifyServerRoomNum(int count) {
        LogHelper.info("开始上报房间人数、、");
        // Reports with type "0" plus the role, language, login name and current time; the reply is
        // only logged.
        AQSHApplication app = mView.getApp();
        // Reported for the call's device, or the current device when it is not found.
        Device device = app.getDeviceByDidOrCurrent(did);
        HashMap<String, Object> map = new HashMap<>();
        map.put("did", device.did);
        map.put("type", "0");
        map.put("room_num", roomNum);
        map.put("count", count);
        map.put("role_name", device.role);
        map.put("language", ApiClient.getLanguage());
        map.put("login_name", app.getCurrentUser().loginname);
        map.put("timestamppp", System.currentTimeMillis());
        LogHelper.info("上报房间人数信息 " + map);
        ApiRequest.newBuilder()
                .setApiName("ry_upDidRoomCountInfo")
                .setParams(map)
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        LogHelper.info("上报房间人数错误 code=" + errorCode + msg);
                    }
                })
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        LogHelper.info("上报房间人数失败 " + msg);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String json) {
                        LogHelper.info("上报房间人数成功 " + json);
                    }
                })
                .build()
                .postBySign();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Any SimpleEvent ends the call as rejected unless the activity is already finishing or
        // the user asked to leave; an active call item is terminated first.
        registerSubscription("RYRejectEvent", EventBus.getInstance().ofType(SimpleEvent.class)
                .subscribe(new Action1<SimpleEvent>() {
                    @Override
                    public void call(SimpleEvent event) {
                        if (!mView.getActivity().isFinishing() && !leaveRequested) {
                            JCCallItem activeCallItem = JcCallManager.getInstance().call.getActiveCallItem();

                            if (activeCallItem != null) {
                                LogHelper.info("菊风挂断还没结束的通话");
                                JcCallManager.getInstance().call.term(activeCallItem, 0, "term");
                            }
                            showToastAndExitDelay(getString(R.string.act_video_chat_txt_reject));
                        }
                    }
                }, new EmptyErrorAction()));
        // Registered before initConfig and findBabyInfo, so an event that comes in while loading
        // is already handled.
        initConfig();
        findBabyInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Later exit calls and timer arming check this flag and do nothing.
        destroyed = true;
    }

    public void setTimerCheckAnswer() {
        // Does nothing after destroy; after 60 seconds it checks isAnswered on the main thread.
        if (destroyed) {
            return;
        }
        registerSubscription("setTimerCheckAnswer",
                Observable.just(1)
                        .delay(60, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Integer>() {
                            @Override
                            public void call(Integer t) {
                                // On no answer it only records the timeout and its tip and tells
                                // the view; leaving waits for intendToLeave.
                                if (!mView.isAnswered()) {
                                    timedOut = true;
                                    tipMessage = getString(R.string.video_chat_txt_no_answer);
                                    mView.onNoAnswer();
                                }
                            }
                        }, new ErrorHandlerAction()));
    }
}
