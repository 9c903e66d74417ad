/*
 * Runs the control logic of the in-call screen. onCreate subscribes to SimpleEvent as a rejection
 * signal. It then reads the room id and did from the launching Intent, marks VideoConfig as
 * talking and clears the call notification. Finally it fills the header and avatars from the
 * device found by did, using a stored local avatar path or else a baby profile fetched from the
 * server. Leaving and rejection both end in finish, which resets VideoConfig, stops sounds, plays
 * the end tone and closes the activity 1500 ms later. userLeft, timedOut and noAnswerMsg carry
 * state between the answer timer, the event handler and intendToLeave.
 */
package com.lanlerio.txcall.action;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.txcall.view.CallControlView;
import com.lanlerio.util.log.LogHelper;

import app.event.device.SimpleEvent;
import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoChatPresenter extends BaseAction<CallControlView> {

    /**
     * Set in onDestroy; after that, rejection messages are not shown and no new answer timer is
     * registered.
     */
    private boolean destroyed;
    private Device device;
    private String roomId;
    /**
     * Set by intendToLeave; once true, later SimpleEvents are ignored, so a rejection notice
     * cannot follow the user's own hang-up.
     */
    private boolean userLeft;
    /**
     * Set together with noAnswerMsg by the timer callback. intendToLeave shows noAnswerMsg only
     * when this is true; otherwise noAnswerMsg stays "".
     */
    private boolean timedOut;
    private String noAnswerMsg = "";
    /**
     * Taken from the "lanlerio.io.did" extra. When it is null or empty, findBabyInfo returns at
     * once.
     */
    private String did;


    public VideoChatPresenter(CallControlView view) {
        super(view);
    }

    //取消视频通知，用户进入界面后取消通知
    private void cancelVideoNotification() {
        // Cancelling is skipped when notifications are disabled for the app. 1001 is the same id
        // that finish cancels.
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            LogHelper.info("取消视频通知");
            NotificationManager notificationManager =
                    (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1001);
            }
        }
    }

    /**
     * Prefers role and falls back to nickname when role is null or empty; for example, role ""
     * with nickname "Tom" gives "Tom".
     */
    private String getDisplayName(Device device) {
        return TextUtils.isEmpty(device.role) ? device.nickname : device.role;
    }

    /**
     * Remote avatars are requested with ApiClient's cookie string set through the header builder.
     * The same default drawable is used as placeholder and on error.
     */
    private void loadAvatar(String imgUrl, String imgName, ImageView imageView) {
        ImageLoader.getInstance().newBuilder(mView.getContext())
                .url(imgUrl)
                .imageName(imgName)
                .headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                .placeholder(R.drawable.video_default_ic)
                .error(R.drawable.video_default_ic)
                .into(imageView);
    }

    /**
     * The local path serves as both url and image name, and no cookie header is added.
     */
    private void loadLocalAvatar(String path, ImageView imageView) {
        ImageLoader.getInstance().newBuilder(mView.getContext())
                .url(path)
                .imageName(path)
                .placeholder(R.drawable.video_default_ic)
                .error(R.drawable.video_default_ic)
                .into(imageView);
    }

    /**
     * 断开连接
     */
    private void disconnect() {
        LogHelper.info("开始断开连接、、、、、、");
        finish();
    }

    /**
     * stopAll runs before playingFinishSound, so the end tone is not silenced by it. The talking
     * flag and the notification are cleared first, and the activity closes 1500 ms after the tone
     * starts.
     */
    private void finish() {
        LogHelper.info("准备关闭界面");
        VideoConfig.getInstance().setOnTalking(false, "");
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            NotificationManager notificationManager =
                    (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1001);
            }
        }
        mView.refreshState();
        LogHelper.info("关闭所有的声音");
        MediaUtils.getInstance().stopAll();
        //播放结束音
        LogHelper.info("播放结束音");
        MediaUtils.getInstance().playingFinishSound();
        //延迟关闭界面
        registerSubscription("finish",
                Observable.just(1)
                        .delay(1500, TimeUnit.MILLISECONDS)
                        .subscribe(new AbstractResponseAction<Integer>() {
                            // The cast requires the CallControlView implementation to be an
                            // Activity; otherwise a ClassCastException is thrown here.
                            @Override
                            public void accept(Integer integer) {
                                LogHelper.info("关闭界面");
                                ((Activity) mView).finish();
                            }
                        })
        );
    }


    /**
     * 从列表中找出当前登录的手表的宝贝资料
     */
    private BabyInfo getBabyInf(List<FindBabyInfoResponse.BabyInfo> baby, Device deviceId) {
        // Returns the parsed profile of the first entry whose did equals the device's did. A null
        // or empty list, a null device, a blank did or no match gives null.
        if (baby != null && baby.size() > 0 && deviceId != null && !TextUtils.isEmpty(deviceId.did)) {

            for (FindBabyInfoResponse.BabyInfo data : baby) {
                if (data != null && deviceId.did.equals(data.did)) {
                    return data.parseBabyInfo();
                }
            }
        }
        return null;
    }

    private String getString(int stringId) {
        return mView.getContext().getString(stringId);
    }

    /**
     * roomId is required. Without it, finish is called before VideoConfig is marked talking.
     * onCreate still goes on to findBabyInfo afterwards.
     */
    private void initConfig() {

        Intent intent = mView.getIntent();
        roomId = intent.getStringExtra("lanlerio.io.RoomId");

        did = intent.getStringExtra("lanlerio.io.did");

        if (TextUtils.isEmpty(roomId)) {
            LogHelper.error("参数异常 roomID=" + roomId);
            finish();
            return;
        }
        // The talking flag records roomId; finish resets it with false and "".
        VideoConfig.getInstance().setOnTalking(true, roomId);

        cancelVideoNotification();
    }

    /**
     * After onDestroy nothing is shown. Otherwise the message appears and the screen closes
     * through disconnect and the delayed finish.
     */
    private void showToastAndExitDelay(String msg) {
        if (!destroyed) {

            mView.showMsg(msg);
            disconnect();
        }
    }

    /**
     * Only roomId is stored; it replaces the Intent value that notifyServerRoomNum reports.
     */
    public void setRoomId(String roomId, String type) {
        LogHelper.info("菊风视频通话通知服务器");
        this.roomId = roomId;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every SimpleEvent on the bus is taken as the other side rejecting the call. It is
        // ignored while the activity is finishing or after the user chose to leave.
        registerSubscription(EventBus.getInstance()
                .ofType(SimpleEvent.class)
                .subscribe(new AbstractResponseAction<SimpleEvent>() {
                    @Override
                    public void accept(SimpleEvent simpleEvent) {
                        LogHelper.info("kzq :收到拒接事件");
                        if (mView.getActivity().isFinishing() || userLeft) {
                            return;
                        }
                        showToastAndExitDelay(getString(R.string.act_video_chat_txt_reject));
                    }
                }, new EmptyErrorAction())
        );

        initConfig();

        findBabyInfo();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * 获取宝贝资料，为了或宝贝的头像信息
     */
    public void findBabyInfo() {

        if (TextUtils.isEmpty(did)) {
            return;
        }
        LogHelper.info(" 获取宝贝资料，为了或宝贝的头像信息");

        AQSHApplication app = AQSHApplication.getInstance();
        device = app.getDeviceByDid(did);

        if (device == null) {
            LogHelper.info("当前设备信息为空！");
            return;
        }

        // The timer and status views both start with the display name, and the nickname view gets
        // the plain nickname.
        mView.getTvNickName().setText(device.nickname);
        mView.getTvTimer().setText(getDisplayName(device));
        mView.getTvStatus().setText(getDisplayName(device));

        // A stored profile with a non-empty local path wins, and no network request is made.
        // Otherwise the profile is fetched by the device's didId and did.
        BabyInfo babyFromDb = new BabyInfoDao().findInfoByDid(this.did);

        if (babyFromDb != null && !TextUtils.isEmpty(babyFromDb.local)) {
            LogHelper.info("使用本地宝贝资料");
            loadLocalAvatar(babyFromDb.local,mView.getIvAvatar());
            loadLocalAvatar(babyFromDb.local,mView.getIvMute());
            loadLocalAvatar(babyFromDb.local,mView.getIvHangup());
        }else{

            Subscription subscribe = ApiClient.getBabyInfo(device.didId,this.did)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractResponseAction<FindBabyInfoResponse>() {
                        @Override
                        public void accept(FindBabyInfoResponse response) {
                            if (response != null && response.status == 1) {
                                LogHelper.info(" 获取宝贝资料成功");
                                BabyInfo babyInfo = getBabyInf(response.data, device);
                                if (babyInfo != null) {
                                    String url = null;
                                    // url stays null when path is null, and loadAvatar is then
                                    // called with that null url.
                                    if (babyInfo.path != null) { //头像
                                        url = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(),
                                                device.did, babyInfo.path);
                                    }
                                    // The name is the profile id followed by upload_time. For
                                    // example, id "7" with upload_time null gives "7", while a
                                    // different upload_time produces a different name.
                                    String imgName = babyInfo.getBabyInfoId() + (babyInfo.upload_time == null ? "" : babyInfo.upload_time);
                                    loadAvatar(url, imgName,mView.getIvAvatar());
                                    loadAvatar(url, imgName, mView.getIvMute());
                                    loadAvatar(url, imgName, mView.getIvHangup());
                                }
                            }else{
                                LogHelper.info(" 获取宝贝资料失败");
                            }
                        }

                    }, new EmptyErrorAction() {
                        @Override
                        public void call(Throwable throwable) {
                            super.call(throwable);
                            LogHelper.error("VideoChatAction 获取宝贝资料失败");
                        }
                    });

            registerSubscription("findBabyInfo",subscribe);
        }
    }

    /**
     * userLeft is set before anything else, so a SimpleEvent arriving afterwards is ignored. After
     * a timeout the no-answer message is shown and the screen disconnects; otherwise it
     * disconnects without a message. Both paths do nothing more than disconnect once destroyed is
     * set.
     */
    public void intendToLeave() {
        userLeft = true;
        if (timedOut) {
            showToastAndExitDelay(noAnswerMsg);
        } else {
            disconnect();
        }
    }

    //上报房间人数
    public void notifyServerRoomNum(int currentUserNum) {
        LogHelper.info("kzq 开始上报房间人数、、" + currentUserNum);

        AQSHApplication app = mView.getApp();

        // The did and role come from the device of the did passed in the Intent, or the app's
        // current device when it is not found.
        Device device = app.getDeviceByDidOrCurrent(did);

        Map<String, Object> params = new HashMap<>();

        // The did and role come from the resolved device, "type" is fixed at "0", and room_num is
        // the current roomId.
        params.put("did", device.did);

        params.put("type","0");

        params.put("room_num", this.roomId);
        //房间人数
        params.put("count", currentUserNum);
        //手表角色
        params.put("role_name", device.role);

        params.put("language", ApiClient.getLanguage());

        params.put("login_name", app.getCurrentUser().loginname);

        // Unlike the IMEI request, the timestamp goes in here as a long number of milliseconds.
        params.put("timestamppp", System.currentTimeMillis());

        LogHelper.info("上报房间人数信息 " + params);

        // Each outcome is only logged; none of the callbacks changes the UI or any field.
        ApiRequest.newBuilder()
                .setApiName("ry_upDidRoomCountInfo")
                .setParams(params)
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int i, String s) {
                        LogHelper.info("上报房间人数错误 code="+i+s);
                    }
                })
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String s) {
                        LogHelper.info("上报房间人数失败 " + s);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LogHelper.info("上报房间人数成功 " + s);
                    }
                })
                .build()
                .postBySign();
    }
    //启动定时器，如果60秒内未收到对方回应则主动挂断
    public void setTimerCheckAnswer() {
        // The 60-second delay runs on the io scheduler and the check runs on the main thread. The
        // subscription is registered under the key "setTimerCheckAnswer".
        if (destroyed) return;
        registerSubscription("setTimerCheckAnswer",
                Observable.just(1)
                        .delay(60, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<Integer>() {
                            @Override
                            public void accept(Integer ignored) {
                                // If the view reports a call in progress when the delay ends,
                                // nothing happens. Otherwise timedOut and noAnswerMsg are set
                                // before hangUp, so intendToLeave sees them if it is reached.
                                if (!mView.isCalling()) {
                                    timedOut = true;
                                    noAnswerMsg = getString(R.string.video_chat_txt_no_answer);
                                    mView.hangUp();//超时自动挂断
                                }
                            }
                        }, new EmptyErrorAction())
        );

    }
}
