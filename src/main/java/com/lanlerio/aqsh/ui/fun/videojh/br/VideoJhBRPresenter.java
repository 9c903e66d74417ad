/*
 * Drives the guardian video call for VideoJhBRActivity. It starts by reading the room, user and
 * device extras from the intent, subscribing to events, and loading the baby's details and the
 * family list into the render manager. After the activity reports granted permissions, getSignStr
 * fetches a signature and timestamp, and joinRoom registers the CallEngine listener, logs in,
 * enters the room and starts a 10-second connection timeout. The first remote user to join marks
 * the call as connected and enables the screen. Every exit path funnels through
 * showToastAndExitDelay or disconnect, which report the room count to the server, leave the room
 * and close the screen after a short delay. The connected, disconnected, destroyed and
 * notifyingRoomCount flags are shared between the callbacks to keep these steps from running
 * twice.
 */
package com.lanlerio.aqsh.ui.fun.videojh.br;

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
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.event.EventBus;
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
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 *   监护视频 presenter
 */

public class VideoJhBRPresenter extends BaseAction<IVideoChatView> implements IVideoChatAction {

    private String roomId;
    private String userName;
    private String deviceId;
    /**
     * Read from the "lanlerio.io.DeviceId" extra and used as the local CallEngine user ID through
     * getUserID.
     */
    private String roomName;
    private String signStr;
    /**
     * Server timestamp from getSignStr, passed with signStr to CallEngine.login.
     */
    private int joinTimestamp;
    private IVideoViewManager renderViewManager;
    /**
     * dialMode is true when the intent action is the dial action; joinRoom then keeps the baby
     * info visible.
     */
    private boolean pendingFlag, dialMode;
    private Handler handler = new Handler();
    /**
     * Guards disconnect and onDestroy so the room is left only once.
     */
    private boolean disconnected;
    /**
     * Number of remote users present; it is reported to the server, and the call ends when it
     * drops to 0.
     */
    private int memberCount;
    /**
     * True from the first remote join onward; it stops the 10-second timeout and changes how
     * intendToLeave behaves.
     */
    private boolean connected;
    private boolean roomCountReported;
    /**
     * True while a room-count report is in flight; intendToLeave ignores hang-ups while it is set.
     */
    private boolean notifyingRoomCount;
    private int participantCount;

    /**
     * Set in onDestroy so late events no longer show toasts or disconnect.
     */
    private boolean destroyed;
    private String watchId;
    /**
     * Surfaces kept for restoreVideoView; watchView and watchId hold the most recent remote user.
     */
    private SurfaceView localView, watchView;

    public VideoJhBRPresenter(IVideoChatView view) {
        super(view);
    }

    /**
     * Clears the incoming-video notification with ID 1001, only when the app's notifications are
     * enabled.
     */
    private void cancelVideoNotification() {
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            LogHelper.info("取消视频通知");
            NotificationManager notificationManager = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1001);
            }
        }
    }


    /**
     * Runs at most once. The count is reported only if a remote user ever joined or a report was
     * already sent, and then carries the current memberCount, which is 0 after the last remote
     * user left. After that it leaves the CallEngine room and starts closing the screen.
     */
    private void disconnect() {
        LogHelper.info("开始断开连接、、、、、、");
        if (disconnected) {
            return;
        }
        disconnected = true;
        if (connected || roomCountReported) {
            notifyServerRoomNum(memberCount);
        }
        CallEngine.leaveRoom();
        finish();
    }

    /**
     * 标记需要更新视频
     */
    private void markNeedsRefresh() {
        // Without remote participants, there is no remote video to refresh.
        if (this.participantCount == 0) {
            return;
        }
        this.needsRefresh = true;
    }

    /**
     * Resets the global talking state, clears the notification, stops all sounds and plays the
     * finish sound. The activity is finished 1.5 seconds later, and the pending task is registered
     * so the base class can manage it.
     */
    private void finish() {
        LogHelper.info("准备关闭界面");
        VideoConfig.getInstance().setOnTalking(false, "");
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            NotificationManager notificationManager = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1001);
            }
        }
        LogHelper.info("关闭所有的声音");
        MediaUtils.getInstance().stopAll();
        LogHelper.info("播放结束音");
        MediaUtils.getInstance().playingFinishSound();

        Observable<Integer> observable = Observable.just(1);
        Subscription subscription = observable.delay(1500, TimeUnit.MILLISECONDS).subscribe(new AbstractResponseAction<Integer>() {
            @Override
            public void accept(Integer integer) {
                // With notifications off, the room-check service is told to resume polling, so new
                // calls are still detected after this one.
                if (!PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
                    LogHelper.info("推送开关关闭，通知轮询线程继续轮询");
                    Intent intent = new Intent(mView.getActivity(), VideoRoomCheckService.class);
                    intent.setAction("action.room.check.resume");
                    mView.getActivity().startService(intent);
                }
                if (null != handler) {
                    // Drops any pending work on this presenter's handler before the screen closes;
                    // the handler is not used afterwards.
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                LogHelper.info("关闭界面");
                ((Activity) mView).finish();
            }
        }, new AbstractResponseAction<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });
        registerSubscription(subscription);
    }

    private Context getContext() {
        return mView.getContext();
    }

    /**
     * Fetched lazily from the view, which creates the manager in initViews.
     */
    private IVideoViewManager getRenderViewManager() {
        if (renderViewManager == null) {
            renderViewManager = mView.getRenderViewManager();
        }
        return renderViewManager;
    }

    private String getString(int res) {
        return getContext().getString(res);
    }

    private boolean needsRefresh = false;

    private List<FamilyMemberEntry> familyMembers = new ArrayList<>();

    /**
     * Registers the CallEngine listener before login so that no join events are missed. The login
     * needs signStr and joinTimestamp from getSignStr.
     */
    private void prepareJoin() {
        CallEngine.start(new CallEngine.Listener() {
            @Override
            public void onUserJoined(String user) {
                // Each joining user gets a new SurfaceView bound to its stream. The local user is
                // labelled with userName and stored without being counted; remote users are
                // labelled with their ID.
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
                memberCount++;
                participantCount++;
                // Only the first remote join switches the screen into call mode, so later joins
                // just add views and counts.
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
                participantCount--;
                if (--memberCount <= 0) {
                    showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
                }
            }
        });
        CallEngine.login(getUserID(), signStr, joinTimestamp);
    }

    private String getUserID() {
        return roomName;
    }

    /**
     * initViews is called before the extras are checked, so the render manager exists even on the
     * error path. A missing room ID, user name or user ID closes the screen at once; the device ID
     * extra is not checked.
     */
    private void initConfig() {
        VideoUtils.init(getContext());
        disconnected = false;
        Intent intent = mView.getIntent();
        this.roomId = intent.getStringExtra("lanlerio.io.RoomId");
        this.userName = intent.getStringExtra("lanlerio.io.UserName");
        this.roomName = intent.getStringExtra("lanlerio.io.DeviceId");
        this.deviceId = intent.getStringExtra("lanlerio.io.did");

        mView.initViews(intent);
        if (TextUtils.isEmpty(this.roomId) || TextUtils.isEmpty(this.userName) || TextUtils.isEmpty(this.roomName)) {
            LogHelper.error("VideoChatActivityparams error roomID=" + roomId +
                    "  userName=" + userName + "  userID= " + roomName);
            finish();
        } else {
            String intentAction = intent.getAction();
            if ("lanlerio.act.action.Dial".equals(intentAction)) {
                dialMode = true;
            }
            // Any SimpleEvent is treated as the other side rejecting the call, which shows a toast
            // and ends it.
            Subscription subscription = EventBus.getInstance().ofType(SimpleEvent.class).subscribe(new AbstractResponseAction<SimpleEvent>() {
                @Override
                public void accept(SimpleEvent simpleEvent) {
                    showToastAndExitDelay(getString(R.string.act_video_chat_txt_reject));
                }
            });
            registerSubscription(subscription);
            // Only refresh events with code 101 are handled, on the main thread, and they just set
            // needsRefresh.
            Subscription anyChatevent = EventBus.getInstance().ofType(AdvertiseRefreshEvent.class)
                    .filter(new Func1<AdvertiseRefreshEvent, Boolean>() {
                        @Override
                        public Boolean call(AdvertiseRefreshEvent advertiseRefreshEvent) {
                            return advertiseRefreshEvent.code == 101;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<AdvertiseRefreshEvent>() {
                        @Override
                        public void onNext(AdvertiseRefreshEvent advertiseRefreshEvent) {
                            LogHelper.info("更新anychat远程视图");
                            markNeedsRefresh();
                        }
                    });
            registerSubscription("AnyChatEvent", anyChatevent);
            VideoConfig.getInstance().setOnTalking(true, roomId);
            cancelVideoNotification();
        }
    }

    /**
     * Rebinds the stored surfaces to their streams when the activity restarts.
     */
    private void restoreVideoView() {
        CallEngine.showVideo(getUserID(), localView);
        CallEngine.showVideo(watchId, watchView);
    }

    /**
     * Posts the room number, count, device role, language and login name as a signed API request.
     * roomCountReported is set as soon as the request is sent, not on success, while
     * notifyingRoomCount clears in whichever callback arrives.
     */
    private void notifyServerRoomNum(final int count) {
        LogHelper.info("开始上报房间人数、、");
        notifyingRoomCount = true;
        AQSHApplication application = mView.getApp();
        Device currentDevice = application.getCurrentDevice();
        Map<String, Object> data = new HashMap<>();
        data.put("did", mView.getApp().getCurrentDevice().did);
        data.put("type", "0");
        data.put("room_num", roomId);
        data.put("count", count);
        data.put("role_name", currentDevice.role);
        data.put("language", ApiClient.getLanguage());
        data.put("login_name", application.getCurrentUser().loginname);
        data.put("timestamppp", System.currentTimeMillis());
        LogHelper.info("上报房间人数信息 " + data);
        ApiRequest.newBuilder()
                .setApiName("ry_upDidRoomCountInfo")
                .setParams(data)
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String message) {
                        notifyingRoomCount = false;
                        LogHelper.info("上报房间人数错误 code=" + code + message);
                    }
                })
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String message) {
                        notifyingRoomCount = false;
                        LogHelper.info("上报房间人数失败 " + message);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String message) {
                        notifyingRoomCount = false;
                        LogHelper.info("上报房间人数成功 " + message);
                    }
                })
                .build()
                .postBySign();
        roomCountReported = true;
    }

    private void requestJoinRoom() {
        CallEngine.enterRoom(roomId);
    }

    /**
     * If no remote user has joined within 10 seconds after the join request, the call ends with a
     * connection-failure tip.
     */
    private void setTimerCheckConnectingSuccess() {
        Observable<Integer> observable = Observable.just(1);
        Subscription subscription = observable.delay(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        if (!connected) {
                            showToastAndExitDelay(getString(R.string.video_chat_connecting_fail));
                        }
                    }
                });
        registerSubscription(subscription);
    }

    /**
     * Shows the message and then disconnects, which closes the screen; it does nothing once the
     * presenter is destroyed.
     */
    private void showToastAndExitDelay(String info) {
        if (!destroyed) {
            mView.showMsg(info);
            disconnect();
        }
    }


    /**
     * Returns early when no device matches deviceId; otherwise it loads the cached baby info for
     * the current device on an IO thread and passes it to the render manager on the main thread.
     */
    public void findBabyInfo() {

        LogHelper.info(" 获取宝贝资料，为了或宝贝的头像信息");
        Device device = AQSHApplication.getInstance().getDeviceByDid(deviceId);
        if (device == null) {
            LogHelper.info("当前设备信息为空！");
            return;
        }
        Subscription loadBabyInfo = Observable.just(mView.getApp().getCurrentUser())
                .map(new Func1<User, BabyInfo>() {
                    @Override
                    public BabyInfo call(User user) {
                        BabyInfo info = new BabyInfoDao().findInfoByDid(mView.getApp().getCurrentDevice().did);
                        return info;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BabyInfo>() {
                    @Override
                    public void onNext(BabyInfo babyInfo) {
                        super.onNext(babyInfo);
                        LogHelper.print("-----------读取缓存宝贝资料成功，重新加载头像----------");
                        getRenderViewManager().setBabyInfo(babyInfo, mView.getApp().getCurrentDevice());
                    }
                });

        registerSubscription("loadBabyInfo", loadBabyInfo);
    }

    /**
     * Loads the device's family members in the background and hands the list to the render
     * manager; errors are only logged.
     */
    public void findFamilyNumber() {
        Subscription subscription = ApiClient.getFamilyMembers(mView.getApp().getCurrentUser().getUserId(), deviceId, "KHDIW")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<FamilyMemberResponse>() {
                    @Override
                    public void accept(FamilyMemberResponse familyMemberResponse) {
                        getRenderViewManager().setFamilyMembers(familyMemberResponse.data);
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        LogHelper.info(throwable.toString());
                    }
                });
        registerSubscription("findDeviceFamilyInfo", subscription);
    }

    @Override
    public void getSignStr() {
        Subscription subscription = ApiClient.getSignData(mView.getApp().getCurrentUser().getUserId(), mView.getApp().getCurrentUser().uniqueid, 396)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<SignDataResponse>() {
                    @Override
                    public void onNext(SignDataResponse signDataResponse) {
                        if (signDataResponse.status == 1) {
                            joinTimestamp = Integer.parseInt(signDataResponse.timestamp);
                            signStr = signDataResponse.sigStr;
                            joinRoom();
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
        if (connected) {
            if (!notifyingRoomCount) {
                disconnect();
            }
        } else {
            disconnect();
        }
    }

    @Override
    public void joinRoom() {
        prepareJoin();
        if (!dialMode) {
            getRenderViewManager().hideBabyInfo();
        }
        memberCount = 0;
        LogHelper.info("进房请求发起时间：" + DateUtils2.formatMillisToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
        requestJoinRoom();
        setTimerCheckConnectingSuccess();
    }

    @Override
    public void onCameraClose(boolean mute) {
        if (mute) {
            getRenderViewManager().closeCamera(getUserID());
        } else {
            getRenderViewManager().openCamera(getUserID());
        }
    }


    @Override
    public void onCameraSwitch() {
        LogHelper.info("切换摄像头：");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initConfig();
        findBabyInfo();
        findFamilyNumber();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (!disconnected) {
            disconnected = true;
            CallEngine.leaveRoom();
        }
    }

    @Override
    public boolean onHandsFree(boolean usingSpeaker) {
        try {
            LogHelper.info("免提动作：" + (usingSpeaker ? "开启" : "关闭"));
            try {
                AudioManager audioMgr = (AudioManager) mView.getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioMgr != null) {
                    if (usingSpeaker) {
                        audioMgr.setMode(AudioManager.MODE_IN_CALL);
                        audioMgr.setSpeakerphoneOn(true);
                    } else {
                        audioMgr.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        audioMgr.setSpeakerphoneOn(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return usingSpeaker;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRestart() {
        super.onRestart();
        restoreVideoView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onToggleMic(boolean mute) {
        LogHelper.info("静音状态：" + mute);
        return mute;
    }

    @Override
    public void overTime() {
        showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
    }

    /**
     * Mutes what the remote party sends; called by the activity's mute button.
     */
    public void muteAudio() {
        CallEngine.muteRemote(true);
    }

    public void unmuteAudio() {
        CallEngine.muteRemote(false);
    }

    @Override
    public void debugClick() {
    }

    public void rotateVideo() {

    }
}
