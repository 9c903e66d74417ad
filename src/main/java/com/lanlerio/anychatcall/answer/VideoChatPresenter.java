/*
 * Runs an in-call video screen on top of CallEngine. onCreate reads the room id, user name, device
 * id and did from the launching intent and marks the call as in progress. It also subscribes to
 * reject and remote-video events and loads baby info and family members for the render view
 * manager. getSignStr fetches a signature and timestamp, then joinRoom logs into CallEngine with
 * them, enters the room and starts a ten-second connection timeout. CallEngine join and leave
 * callbacks keep the remote member count and the connected flag. Exits go through disconnect or
 * onDestroy, which report the count when needed and leave the room; disconnect also closes the
 * screen after a delay.
 */
package com.lanlerio.anychatcall.answer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.AdvertiseRefreshEvent;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IVideoChatAction;
import com.lanlerio.im.base.IVideoChatView;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.im.utils.VideoUtils;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.securitysdk.response.SignDataResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import anychat.CallEngine;
import app.event.device.SimpleEvent;
import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VideoChatPresenter extends BaseAction<IVideoChatView> implements IVideoChatAction {
    private Handler handler = new Handler();
    /**
     * Set when the intent action is the dial action. joinRoom then keeps baby info visible until
     * the first remote user joins.
     */
    private boolean isDial = false;
    private String roomId;
    private String deviceId;
    private String deviceDid;
    /**
     * Counts remote users only. joinRoom resets it to 0, each remote join adds one, and each leave
     * callback subtracts one.
     */
    private int roomMemberCount;
    /**
     * True while a room-count report is in flight. Any of its three callbacks clears it, and
     * intendToLeave ignores leave requests while connected and this is set.
     */
    private boolean reportingRoomNum;
    /**
     * Guards the report-and-leave sequence so disconnect and onDestroy run it once between them.
     */
    private boolean disconnected;
    /**
     * Set at the first remote join; nothing here resets it.
     */
    private boolean connected;
    /**
     * timestamp and signStr come from getSignStr and are passed to CallEngine.login. Until then
     * they are 0 and null.
     */
    private int timestamp;
    private String signStr;
    private String userName;
    /**
     * Set as soon as a report is posted, whatever its outcome, so a later exit reports again even
     * if no remote user ever joined.
     */
    private boolean roomNumReported;
    private boolean destroyed;
    private IVideoViewManager renderViewManager;

    /**
     * Read only in onRemoteVideoUpdate, which rebinds remote video only while it is 0.
     */
    private int state;
    private boolean loaded = false;
    private boolean hasSignal = false;
    /**
     * The most recent remote user and its surface; onRemoteVideoUpdate and resumeVideo rebind
     * them.
     */
    private String watchId;
    private SurfaceView localView, watchView;

    private List<FamilyMemberEntry> familyMembers = new ArrayList<>();


    public VideoChatPresenter(IVideoChatView view) {
        super(view);
    }

    private void cancelNotification() {
        // Notification 1001 is cancelled only when the app's notifications are enabled.
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            LogHelper.info("取消视频通知");
            NotificationManager notification = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null) {
                notification.cancel(1001);
            }
        }
    }

    private void onRemoteVideoUpdate() {
        if (state == 0) {
            CallEngine.showVideo(watchId, watchView);
        }
    }

    /**
     * The first call reports the count if the call connected or a report was made before, then
     * leaves the room and runs finish. Later calls only log.
     */
    private void disconnect() {
        LogHelper.info("开始断开连接、、、、、、");
        if (!disconnected) {
            disconnected = true;

            // 上报人数、断开连接
            if (connected || roomNumReported) {
                notifyServerRoomNum(roomMemberCount);
            }
            CallEngine.leaveRoom();

            finish();
        }
    }

    /**
     * Clears the in-call flag, cancels the notification, and stops all sounds before playing the
     * end sound. The screen closes 1500 ms later.
     */
    private void finish() {
        LogHelper.info("准备关闭界面");
        VideoConfig.getInstance().setOnTalking(false, "");
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            NotificationManager notification = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null) {
                notification.cancel(1001);
            }
        }

        // 关闭铃声
        LogHelper.info("关闭所有的声音");
        MediaUtils.getInstance().stopAll();
        // 播放结束音
        LogHelper.info("播放结束音");
        MediaUtils.getInstance().playingFinishSound();

        registerSubscription(Observable.just(1).delay(1500, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // The room-check service is resumed only when notifications are disabled.
                if (!PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
                    LogHelper.info("推送开关关闭，通知轮询线程继续轮询");
                    // 通知视频通话后台继续轮询
                    Intent intentRoomCheck = new Intent(mView.getActivity(), VideoRoomCheckService.class);
                    intentRoomCheck.setAction("action.room.check.resume");
                    mView.getActivity().startService(intentRoomCheck);
                }

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                LogHelper.info("关闭界面");
                ((Activity) mView).finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
            }
        }));
    }

    private Context getContext() {
        return mView.getContext();
    }



    @Override
    public void debugClick() {

    }

    private IVideoViewManager getRenderViewManager() {
        // Fetched from the view on first use and cached after that.
        if (renderViewManager == null) {
            renderViewManager = mView.getRenderViewManager();
        }

        return renderViewManager;
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    private String getUserID() {
        // The intent's device id is the local user id for CallEngine login, video binding and
        // camera calls.
        return deviceId;
    }

    private void initConfig() {
        VideoUtils.init(getContext());
        disconnected = false;

        Intent intent = mView.getIntent();
        roomId = intent.getStringExtra("lanlerio.io.RoomId");
        userName = intent.getStringExtra("lanlerio.io.UserName");
        deviceId = intent.getStringExtra("lanlerio.io.DeviceId");
        deviceDid = intent.getStringExtra("lanlerio.io.did");

        // initViews gets the intent before validation, so it runs even when parameters are
        // missing.
        mView.initViews(intent);

        // deviceDid is not checked here. If a required value is missing, finish runs and no
        // in-call flag or subscriptions are set up.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(deviceId)) {
            LogHelper.error("VideoChatActivityparams error roomID=" + roomId + "  userName="
                    + userName + "  userID= " + deviceId);
            finish();
            return;
        }

        //如果是拨打电话，加入房间时不隐藏宝贝信息
        if ("lanlerio.act.action.Dial".equals(intent.getAction())) {
            isDial = true;
        }

        // 注册拒绝事件
        registerSubscription(EventBus.getInstance().ofType(SimpleEvent.class)
                .subscribe(new Action1<SimpleEvent>() {
                    @Override
                    public void call(SimpleEvent simpleEvent) {
                        showToastAndExitDelay(getString(R.string.act_video_chat_txt_reject));
                    }
                }));

        // 收到code为101的事件后更新远程视图
        registerSubscription("AnyChatEvent", EventBus.getInstance().ofType(AdvertiseRefreshEvent.class)
                .filter(new Func1<AdvertiseRefreshEvent, Boolean>() {
                    @Override
                    public Boolean call(AdvertiseRefreshEvent event) {
                        return event.code == 101;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AdvertiseRefreshEvent>() {
                    @Override
                    public void onNext(AdvertiseRefreshEvent advertiseRefreshEvent) {
                        LogHelper.info("更新anychat远程视图");
                        onRemoteVideoUpdate();
                    }
                }));

        // 设置视频呼叫正在进行中
        VideoConfig.getInstance().setOnTalking(true, roomId);
        // 取消通知
        cancelNotification();
    }

    /**
     * 通知服务器房间人数
     */
    private void notifyServerRoomNum(int count) {
        LogHelper.info("开始上报房间人数、、");
        reportingRoomNum = true;

        final AQSHApplication app = mView.getApp();
        // The device is looked up through getDeviceByDidOrCurrent with deviceDid.
        Device device = app.getDeviceByDidOrCurrent(deviceDid);

        HashMap params = new HashMap<>();
        params.put("did", device.did);
        params.put("type", "0");
        params.put("room_num", roomId);
        // Unlike the IMEI request, count and timestamp are put in as numbers, not strings.
        params.put("count", count);
        params.put("role_name", device.role);
        params.put("language", ApiClient.getLanguage());
        params.put("login_name", app.getCurrentUser().loginname);
        params.put("timestamppp", System.currentTimeMillis());

        LogHelper.info("上报房间人数信息 " + params);

        ApiRequest.newBuilder().setApiName("ry_upDidRoomCountInfo").setParams(params).setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String message) {
                reportingRoomNum = false;
                LogHelper.info("上报房间人数错误 code=" + errorCode + message);
            }
        }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(String message) {
                reportingRoomNum = false;
                LogHelper.info("上报房间人数失败 " + message);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(String response) {
                reportingRoomNum = false;
                LogHelper.info("上报房间人数成功 " + response);
            }
        }).build().postBySign();

        // Set right after posting, before any callback runs.
        roomNumReported = true;
    }

    /**
     * 检查是否连接成功
     */
    private void setTimerCheckConnectingSuccess() {
        // Fires once after 10 seconds on the main thread. It is not cancelled when the call
        // connects; it just checks connected and exits only if no remote user has joined.
        registerSubscription(Observable.just(1).delay(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (!connected) {
                            showToastAndExitDelay(getString(R.string.video_chat_connecting_fail));
                        }
                    }
                }));
    }

    /**
     * 先显示提示信息，之后退出呼叫
     */
    private void showToastAndExitDelay(String message) {
        // After onDestroy this does nothing. Otherwise the message shows and disconnect closes the
        // screen 1.5 seconds later.
        if (!destroyed) {
            mView.showMsg(message);
            disconnect();
        }
    }

    /**
     * Returns early when no device matches deviceDid; the cached lookup then uses that
     * device's did. The database read runs on the io thread and the view update on the main
     * thread.
     */
    public void findBabyInfo() {
        LogHelper.info(" 获取宝贝资料，为了或宝贝的头像信息");
        final Device device = AQSHApplication.getInstance().getDeviceByDid(deviceDid);
        if (device == null){
            LogHelper.info("当前设备信息为空！");
            return;
        }

        // The current user only seeds the stream; the map ignores it and reads baby info by the
        // device's did.
        Subscription subscription = Observable.just(mView.getApp().getCurrentUser()).map(new Func1<User, BabyInfo>() {
            @Override
            public BabyInfo call(User user) {
                BabyInfoDao infoDao = new BabyInfoDao();
                return infoDao.findInfoByDid(device.did);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BabyInfo>() {
                    @Override
                    public void onNext(BabyInfo babyInfo) {
                        super.onNext(babyInfo);
                        LogHelper.print("-----------读取缓存宝贝资料成功，重新加载头像----------");
                        getRenderViewManager().setBabyInfo(babyInfo, device);
                    }
                });
        registerSubscription("loadBabyInfo", subscription);
    }

    public void findFamilyNumber() {
        Subscription subscription = ApiClient.getFamilyMembers(mView.getApp().getCurrentUser().getUserId(),
                deviceDid, "KHDIW")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<FamilyMemberResponse>() {
                    @Override
                    public void call(FamilyMemberResponse familyMemberResponse) {
                        getRenderViewManager().setFamilyMembers(familyMemberResponse.data);
                    }
                }, new Action1<Throwable>() {
                    // On error setFamilyMembers is not called.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        registerSubscription("findDeviceFamilyInfo", subscription);
    }

    @Override
    public void getSignStr() {
        Subscription subscription = ApiClient.getSignData(mView.getApp().getCurrentUser().getUserId(),
                mView.getApp().getCurrentUser().uniqueid, 396)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<SignDataResponse>() {
                    @Override
                    public void onNext(SignDataResponse signDataResponse) {
                        if(signDataResponse.status == 1){
                            // parseInt throws NumberFormatException inside onNext if the timestamp
                            // is not a number within int range. Any status other than 1 shows the
                            // connecting-failure message and exits.
                            timestamp = Integer.parseInt(signDataResponse.timestamp);
                            signStr = signDataResponse.sigStr;
                            joinRoom();
                        } else {
                            showToastAndExitDelay(getString(R.string.video_chat_connecting_fail));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
        registerSubscription("getSignStr", subscription);
    }

    @Override
    public void intendToLeave() {
        // While connected, a leave request during an in-flight count report is dropped; when not
        // connected, every request disconnects.
        if (connected) {
            if (!reportingRoomNum) {
                disconnect();
            }
        } else {
            disconnect();
        }
    }

    @Override
    public void joinRoom() {
        // 准备加入
        prepareJoin();

        if (!isDial) {
            // 隐藏宝贝信息
            getRenderViewManager().hideBabyInfo();
        }

        // 重置房间人数
        roomMemberCount = 0;

        LogHelper.info("进房请求发起时间：" + DateUtils2.formatMillisToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString());

        requestJoinRoom();
        setTimerCheckConnectingSuccess();
    }

    @Override
    public void onCameraClose(boolean close) {
        if (close) {
            getRenderViewManager().closeCamera(getUserID());
        } else {
            getRenderViewManager().openCamera(getUserID());
        }
    }

    @Override
    public void onCameraSwitch() {
        LogHelper.info("切换摄像头：");
    }

    /**
     * 当Activity创建时
     */
    @Override
    public void onCreate() {
        // initConfig runs first because it sets deviceDid, which both lookups read. The lookups
        // still run even when initConfig bails out early.
        super.onCreate();

        initConfig();
        findBabyInfo();
        findFamilyNumber();
    }

    /**
     * 销毁前收尾工作
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same report-and-leave sequence as disconnect, but it neither plays sounds nor finishes
        // the activity. destroyed is set last, so showToastAndExitDelay does nothing afterwards.
        if (!disconnected) {
            disconnected = true;
            if (connected || roomNumReported) {
                notifyServerRoomNum(roomMemberCount);
            }
            CallEngine.leaveRoom();
            VideoConfig.getInstance().setOnTalking(false, "");
        }
        destroyed = true;
    }

    @Override
    public boolean onHandsFree(boolean openFM) {
        try {
            LogHelper.info("免提动作：" + (openFM ? "开启" : "关闭"));
            try {
                AudioManager mAudioManager = (AudioManager) mView.getContext().getSystemService(Context.AUDIO_SERVICE);
                if (mAudioManager != null) {
                    if (openFM) {
                        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                        mAudioManager.setSpeakerphoneOn(true);
                    } else {
                        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);// 通话模式
                        mAudioManager.setSpeakerphoneOn(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return openFM;
    }



    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Rebinds local and remote video when the activity comes back.
        resumeVideo();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onToggleMic(boolean silence) {
        LogHelper.info("静音状态：" + silence);
        return silence;
    }

    @Override
    public void overTime() {
        showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
    }

    private void prepareJoin() {
        // A user whose id equals getUserID is local: it is labelled with userName and stored as
        // localView. Every other user becomes the watched remote and adds to the count. The first
        // remote join sets connected, hides baby info, starts the call timer and enables controls.
        CallEngine.start(new CallEngine.Listener() {
            @Override
            public void onUserJoined(String user) {
                boolean local = user.equals(getUserID());
                SurfaceView view = new SurfaceView(getContext());
                CallEngine.showVideo(user, view);
                getRenderViewManager().setVideoView(local, user, local ? userName : user, view);
                if (local) {
                    localView = view;
                    return;
                }
                watchId = user;
                watchView = view;
                roomMemberCount++;
                if (!connected) {
                    connected = true;
                    getRenderViewManager().hideBabyInfo();
                    mView.startCountTime();
                    mView.enableToOperate();
                }
            }

            @Override
            public void onUserLeft(String user) {
                getRenderViewManager().removeVideoView(user);
                // The count goes down for any leaving user, local included. Reaching 0 or below
                // ends the call with the completion message.
                if (--roomMemberCount <= 0) {
                    showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
                }
            }
        });
        // Uses the signature and timestamp from getSignStr, or null and 0 if joinRoom runs before
        // them.
        CallEngine.login(getUserID(), signStr, timestamp);
    }

    private void requestJoinRoom() {
        CallEngine.enterRoom(roomId);
    }

    private void resumeVideo() {
        // localView stays null until the local user has joined.
        CallEngine.showVideo(getUserID(), localView);
        onRemoteVideoUpdate();
    }
}
