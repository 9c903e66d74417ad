/*
 * Runs one video call screen on the RongRTC engine. It reads the room, user and device ids from
 * the launching intent and joins the room. It then publishes the local camera and microphone,
 * subscribes to each remote user's streams and hands the resulting video views to the view's
 * render manager. Remote join and leave events move personCount, which decides when the call
 * counts as answered and when it ends. Timers of 10 s (join) and 60 s (answer) can also end the
 * call. Every exit funnels into disconnect(), which runs once, reports the room headcount, quits
 * the room and closes the Activity; joinRoom relies on roomID, did and the listeners that onCreate
 * sets up.
 */
package com.lanlerio.im.action;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.RongRTCEngine;
import cn.rongcloud.rtc.callback.JoinRoomUICallBack;
import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultUICallBack;
import cn.rongcloud.rtc.engine.report.StatusReport;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.room.RongRTCRoom;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.local.RongRTCCapture;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import cn.rongcloud.rtc.utils.debug.RTCDevice;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.device.rules.LanguageOptions;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.core.language.LanguageEntry;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.SystemUtils;
import com.lanlerio.im.UserInfo;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IVideoChatAction;
import com.lanlerio.im.base.IVideoChatView;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.im.utils.VideoUtils;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.event.device.SimpleEvent;
import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.ErrorHandlerAction;

import io.rong.common.RLog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter behind IVideoChatView; its fields are the call state shared by SDK callbacks, Rx
 * timers and the view's lifecycle methods.
 */
public class VideoChatAction extends BaseAction<IVideoChatView> implements IVideoChatAction {
    private static final String TAG = "VideoChatActivity";

    /**
     * Touched only in finish(), whose delayed callback removes every pending callback and message
     * and then nulls the field.
     */
    private Handler handler = new Handler();

    /**
     * Set to true by the first disconnect() so that later calls return at once and the headcount
     * report, quitRoom and finish run only once; initConfig resets it to false.
     */
    private boolean finishSyncFlag;
    /**
     * Fetched lazily by getRenderViewManager(); audioLevel reads this field directly, so audio
     * levels are ignored until something has called the getter.
     */
    private IVideoViewManager renderViewManager;

    /**
     * userID, userName and roomID come from the launching intent in initConfig, and an empty one
     * makes it close the screen. userID keys this client's own room attribute and local view, and
     * is the one id never counted in personCount.
     */
    private String userID;
    private String userName;
    /**
     * Passed through VideoUtils.roomNameFilterRule before joinRoom and quitRoom, but sent
     * unfiltered as room_num in the headcount report.
     */
    private String roomID;
    //设备did
    private String did;
    //房间内其他用户人数
    private int personCount;
    /**
     * 是否已经发出过上报房间人数的请求
     */
    private boolean hasNotifyRoomNum;
    /**
     * 当前是否已经接通，即对方是否接听了
     */
    private boolean isCommunicating;
    /**
     * 是否进房成功
     */
    private boolean isConnectSuccess;
    /**
     * 当前从哪个操作进到此界面的，
     * true：拨打电话、false：接听电话
     */
    private boolean isDialAction = false;
    /**
     * Set at the end of onDestroy; showToastAndExitDelay and setTimerCheckAnswer return early once
     * it is true, so late SDK or timer callbacks neither start an exit nor schedule new timers.
     */
    private boolean isDestroy;

    /**
     * Both stay null until the join succeeds, so getUserInfo, setRoomInfo and publishDefaultStream
     * do nothing before then.
     */
    private RongRTCRoom mRongRTCRoom;
    private RongRTCLocalUser mLocalUser;

    /**
     * 超时关闭连接的提示语
     */
    private String tipsMsg;

    /**
     * 当前是否正在上报房间人数（已进房时，此期间不会退出界面）
     */
    private boolean notifyRoomNumLock;


    /**
     * Both listeners are built in initEventListener during onCreate, but they are registered on
     * the room only inside the join success callback.
     */
    private RongRTCStatusReportListener statusReportListener;
    private RongRTCEventsListener listener;

    private List<FamilyMemberEntry> familyMembers = new ArrayList<>();

    /**
     * Only stores the view; all setup happens in onCreate and joinRoom.
     */
    public VideoChatAction(IVideoChatView view) {
        super(view);
    }

    @Override
    public void debugClick() {

    }

    /**
     * Any positive level marks the key as speaking and zero or below as silent; for example, a
     * level of 12 calls onSpeaking(key) and 0 calls onNoneSpeaking(key).
     */
    private void audioLevel(int s, String statusReportKey) {
        if (renderViewManager != null) {
            if (s > 0) {
                LogHelper.info("key=" + statusReportKey + "在说话");
                renderViewManager.onSpeaking(statusReportKey);
            } else {
                renderViewManager.onNoneSpeaking(statusReportKey);
            }
        }
    }

    /**
     * Fired 60 s after the join by setTimerCheckAnswer. If someone answered, the waiting tip
     * switches to the connected text. Otherwise tipsMsg (the no-answer text) is toasted and
     * disconnect runs 2 s later, so an unanswered call ends about 62 s after joining.
     */
    private void checkCommunicating() {
        if (isCommunicating) {
            registerSubscription(Observable.just(1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            // The view may not expose a tips label, so a null one is skipped.
                            TextView view = mView.getWaitingTips();
                            if (view != null) {
                                view.setText(getString(R.string.act_video_chat_txt_connected));
                            }
                        }
                    }, new ErrorHandlerAction()));
        } else {
            mView.showShortToast(tipsMsg);
            registerSubscription(Observable.just(1)
                    .delay(2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            disconnect();
                        }
                    }, new ErrorHandlerAction()));

        }
    }

    /**
     * Reports personCount + 1, the other users plus this client, but only once joined and when
     * dialing or already answered. Example: a dialer joining an empty room reports 1. A callee
     * whose caller is present has personCount 1 from userJoinRoom and reports 2.
     */
    private void countRoomNum() {
        if (isConnectSuccess && (isDialAction || isCommunicating)) {
            notifyServerRoomNum(personCount + 1);
        }
    }

    /**
     * The view is attached to the capture before the camera starts, so preview frames have a
     * target. It is registered as the local view (true) under this client's own id.
     */
    private void createLocalView() {
        RongRTCVideoView localView = RongRTCEngine.getInstance().createVideoView(getContext());
        RongRTCCapture.getInstance().setRongRTCVideoView(localView);
        //开启本地预览
        RongRTCCapture.getInstance().startCameraCapture();
        getRenderViewManager().setVideoView(true, getUserID(), userName, localView);
    }

    /**
     * Runs right after subscribeAll on a successful join, so isCommunicating already reflects
     * users who were in the room. A callee who finds nobody else treats the call as over and exits
     * with the completion text.
     */
    private void dealWithAction() {
        if (isConnectSuccess && !isCommunicating) {
            if (isDialAction) {
                notifyServerToStartVideoChat();
            } else {
                LogHelper.info("通话结束");
                showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
            }
        }
    }

    /**
     * Single exit path for the call; every timeout, rejection, failure and hang-up reaches it.
     */
    private void disconnect() {
        LogHelper.info("开始断开连接、、、、、、");

        // Guard against repeated exits from overlapping timers and callbacks.
        if (finishSyncFlag) {
            return;
        }

        finishSyncFlag = true;

        // Reports personCount without adding this client, i.e. the count after leaving. With one
        // remote user present, 1 is sent. It is skipped if the room was never joined and no report
        // was ever sent.
        if (isConnectSuccess || hasNotifyRoomNum) {
            notifyServerRoomNum(personCount);
        }

        LogHelper.info("断开连接请求发出！（quitRoom()调用）");
        // Uses the same filtered name as joinRoom so the quit targets the joined room. The result
        // is only logged, and finish() below does not wait for it.
        String unicodeRoomID = VideoUtils.roomNameFilterRule(roomID);
        RongRTCEngine.getInstance().quitRoom(unicodeRoomID, new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                LogHelper.info("退房成功！");
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                LogHelper.info("退房失败！");
            }
        });


        RLog.i("Setracker2", "RongSDK log output complete!");
        // Log upload happens only when VideoConfig enables it.
        if (VideoConfig.getInstance().isUploadRongLog()) {
            LogHelper.info("开始融云上传日志");
            RongIMClient.getInstance().uploadRLog();
        }
        finish();
    }

    /**
     * Tears down the screen in a fixed order. It clears the on-talking flag and cancels the call
     * notification, stops all sounds and plays the end sound, then closes the Activity after 1.5
     * s. initConfig also calls it directly on bad parameters, without setting finishSyncFlag.
     */
    private void finish() {
        LogHelper.info("准备关闭界面");
        // Pairs with setOnTalking(true, roomID) in initConfig.
        VideoConfig.getInstance().setOnTalking(false, "");

        // Notification 1001 is cancelled only when notifications are enabled for the app.
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            NotificationManager nm = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(1001);
            }
        }

        LogHelper.info("关闭所有的声音");
        MediaUtils.getInstance().stopAll();

        LogHelper.info("播放结束音");
        MediaUtils.getInstance().playingFinishSound();

        // The screen closes 1.5 s after the end sound starts; no observeOn is applied here, so the
        // callback runs on the delay's scheduler.
        registerSubscription(Observable
                .just(1)
                .delay(1500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // With notifications off, VideoRoomCheckService is started with the resume
                        // action so room polling continues after the call.
                        if (!PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
                            LogHelper.info("推送开关关闭，通知轮询线程继续轮询");
                            Intent serviceIntent = new Intent(mView.getActivity(), VideoRoomCheckService.class);
                            serviceIntent.setAction("action.room.check.resume");
                            mView.getActivity().startService(serviceIntent);
                        }
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        LogHelper.info("关闭界面");
                        ((Activity) mView).finish();

                    }
                }, new ErrorHandlerAction())
        );
    }

    /**
     * Returns the parsed entry whose did matches the device's did, taking the first match. It
     * returns null for a null or empty list, a null device, an empty did or no match.
     */
    private BabyInfo getBabyInf(List<FindBabyInfoResponse.BabyInfo> babyInfoList, Device currentDevice){
        if(babyInfoList != null && babyInfoList.size() > 0 && currentDevice != null && !TextUtils.isEmpty(currentDevice.did)){
            for(FindBabyInfoResponse.BabyInfo b : babyInfoList){
                if(b != null && currentDevice.did.equals(b.did)){
                    return b.parseBabyInfo();
                }
            }
        }
        return null;
    }

    private Context getContext() {
        return mView.getContext();
    }


    /**
     * 获取一个新的 RongRTCVideoView
     *
     * @return RongRTCVideoView
     */
    private RongRTCVideoView getNewVideoView(String userID, String userName, boolean isOpen) {
        Log.i(TAG, "getNewVideoView()");
        // A fresh view is created on every call, and the manager adds it or replaces the one held
        // for userID; isOpen tells whether the video is shown. Both subscribe success and video
        // enable/disable events call this, so one user's view can be replaced several times.
        RongRTCVideoView newVideoView = RongRTCEngine.getInstance().createVideoView(mView.getContext());
        getRenderViewManager().addAndReplaceVideoView(false, userID, userName, newVideoView, isOpen);
        //设置界面隐藏宝贝资料
        getRenderViewManager().hideBabyInfo();
        return newVideoView;
    }

    /**
     * Caches the view's manager on first use; callers should go through this getter rather than
     * the field.
     */
    private IVideoViewManager getRenderViewManager() {
        if (renderViewManager == null) {
            renderViewManager = mView.getRenderViewManager();
        }
        return renderViewManager;
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    private String getUserID() {
        return userID;
    }

    /**
     * Reads the room attributes and looks up the entry keyed by userID that setRoomInfo wrote as
     * UserInfo JSON. When that JSON has a "userName" key, the shown name is taken from the current
     * device: role for this client's own id, nickname for anyone else.
     */
    private void getUserInfo(final String userID) {
        if (mRongRTCRoom != null) {
            mRongRTCRoom.getRoomAttributes(null, new RongRTCDataResultCallBack<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> stringStringMap) {
                    LogHelper.info("视频通话进房参数获取成功：stringStringMap=" + stringStringMap);
                    // A null or empty attribute map leaves the displayed name unchanged.
                    if (stringStringMap != null && !stringStringMap.isEmpty()) {
                        String value = stringStringMap.get(userID);
                        try {
                            if (!TextUtils.isEmpty(value)) {
                                JSONObject obj = new JSONObject(value);
                                if (obj.has("userName")) {
                                    Device currentDevice = AQSHApplication.getInstance().getCurrentDevice();
                                    if (userID.equals(getUserID())) {
                                        getRenderViewManager().setUserName(userID, currentDevice.role);
                                    } else {
                                        getRenderViewManager().setUserName(userID, currentDevice.nickname);
                                    }
                                }
                            } else {
                                LogHelper.error("视频通话进房参数获数值为空 userID=" + userID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    LogHelper.info("视频通话进房参数获取失败，错误码：rtcErrorCode=" + errorCode);
                }

            });
        }
    }

    /**
     * 初始化参数
     */
    private void initConfig() {
        // VideoUtils is initialised first and the exit guard is reset before any call state is
        // read.
        VideoUtils.init(getContext());
        finishSyncFlag = false;

        // These four extras define the call; did also selects the device for the config, the
        // reports and the baby info.
        Intent intent = mView.getIntent();
        roomID = intent.getStringExtra("lanlerio.io.RoomId");
        userName = intent.getStringExtra("lanlerio.io.UserName");
        userID = intent.getStringExtra("lanlerio.io.DeviceId");
        did = intent.getStringExtra("lanlerio.io.did");

        // Views are initialised before validation, so the layout is set up even when the screen
        // closes right after.
        mView.initViews(intent);

        // An empty roomID, userName or userID closes the screen without joining; did is not
        // checked here.
        if (TextUtils.isEmpty(roomID) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(userID)) {
            LogHelper.error(TAG + "参数异常 roomID=" + roomID + "  userName=" + userName + "  userID= " + userID);
            finish();
        } else {
            // Only the dial action marks this client as the caller; any other action makes it the
            // callee.
            if ("lanlerio.act.action.Dial".equals(intent.getAction())) {
                isDialAction = true;
            }
            // Any SimpleEvent on the bus is treated as a rejection and ends the call through
            // showToastAndExitDelay.
            registerSubscription(EventBus.getInstance().
                    ofType(SimpleEvent.class)
                    .subscribe(new Action1<SimpleEvent>() {
                        @Override
                        public void call(SimpleEvent simpleEvent) {
                            showToastAndExitDelay(getString(R.string.act_video_chat_txt_reject));
                        }
                    }, new ErrorHandlerAction())
            );
            // Marks the app as in a call for this room until finish() clears it.
            VideoConfig.getInstance().setOnTalking(true, roomID);
        }
    }

    /**
     * 初始化各种状态监听器
     */
    private void initEventListener() {
        // Remote join, leave and offline events drive personCount through userJoinRoom and
        // userExitRoom, and each published resource triggers a subscription.
        listener = new RongRTCEventsListener() {
            @Override
            public void onLeaveRoom() {
                LogHelper.info("退房成功！");
                // Leaving goes through intendToLeave, so it respects the headcount report lock.
                intendToLeave();
            }

            @Override
            public void onFirstFrameDraw(final String userId, final String tag) {
                LogHelper.info("RongRTCEventsListener--->onFirstFrameDraw()");
            }

            @Override
            public void onUserJoined(final RongRTCRemoteUser remoteUser) {
                String userID = remoteUser.getUserId();
                userJoinRoom(userID);
            }

            @Override
            public void onReceiveMessage(Message message) {
                LogHelper.info("VideoChat--->> onReceiveMessage");
            }

            @Override
            public void onRemoteUserPublishResource(RongRTCRemoteUser remoteUser, List<RongRTCAVInputStream> streams) {
                // Subscribes to all of the publisher's current streams, not only the ones in this
                // event.
                subscribe(remoteUser);
            }

            @Override
            public void onRemoteUserUnPublishResource(RongRTCRemoteUser remoteUser, List<RongRTCAVInputStream> streams) {
                LogHelper.info("VideoChat Listener ——>>>对方停止发布资源");
            }

            @Override
            public void onUserOffline(RongRTCRemoteUser remoteUser) {
                LogHelper.info("对方已断线");
                String userID = remoteUser.getUserId();
                // Going offline is handled the same way as leaving the room.
                userExitRoom(userID);
            }

            @Override
            public void onVideoTrackAdd(final String userId, final String tag) {
                LogHelper.info("RongRTCEventsListener--->onVideoTrackAdd()");
            }

            @Override
            public void onRemoteUserAudioStreamMute(RongRTCRemoteUser remoteUser, RongRTCAVInputStream stream, boolean mute) {
            }

            @Override
            public void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser remoteUser, RongRTCAVInputStream stream, boolean enabled) {
                // When a remote user turns video on or off, a replacement view is created with
                // that state and the stream is bound to it.
                if (remoteUser != null) {
                    String userID = remoteUser.getUserId();
                    RongRTCVideoView view = getNewVideoView(userID, remoteUser.getExtra(), enabled);
                    stream.setRongRTCVideoView(view);
                }
            }

            @Override
            public void onUserLeft(RongRTCRemoteUser remoteUser) {
                LogHelper.info("有人退房！");
                String user_id = remoteUser.getUserId();
                userExitRoom(user_id);
            }

        };

        statusReportListener = new RongRTCStatusReportListener() {
            @Override
            public void onAudioReceivedLevel(HashMap<String, String> s) {
                // Each value must be an integer string, since Integer.parseInt throws on anything
                // else.
                if (s != null) {
                    Set<String> keySet = s.keySet();
                    for (String key : keySet) {
                        String value = s.get(key);
                        audioLevel(Integer.parseInt(value), key);
                    }
                }
            }

            @Override
            public void onAudioInputLevel(String vString) {
                LogHelper.info("音频输入信息：" + "s=" + vString);
            }

            @Override
            public void onConnectionStats(StatusReport statusReport) {
            }
        };
    }

    /**
     * Matches the stored "LANGUAGE" preference (default "en") against each primary language's
     * locale string and returns that entry's code. It returns null when nothing matches, and the
     * report then sends a null language.
     */
    public String getLanguage() {
        PreferenceStore preferenceStore = PreferenceStore.getInstance(mView.getContext());
        String languageCode = preferenceStore.getStringOr("LANGUAGE", "en");
        String languageStr = null;

        for (int i = 0; i < LanguageOptions.primaryLanguages.size(); i++) {
            LanguageEntry languageEntry = LanguageOptions.primaryLanguages.get(i);
            if (languageEntry.locale.toString().equals(languageCode)) {
                languageStr = languageEntry.code;
                LogHelper.print("------------当前语言为--------------" + languageCode);
                break;
            }
        }

        return languageStr;
    }


    /**
     * 通知服务器房间人数
     */
    private void notifyServerRoomNum(int countNum) {
        // The lock is set before the request and cleared by the error, failure and success
        // callbacks. While it is set, intendToLeave ignores leave requests on a connected call.
        LogHelper.info("开始上报房间人数、、");
        notifyRoomNumLock = true;
        AQSHApplication currentApp = mView.getApp();
        // Reported for the call's device, or the current device when it is not found.
        Device currentDevice = currentApp.getDeviceByDidOrCurrent(did);
        HashMap<String, Object> params = new HashMap<>();
        params.put("did", currentDevice.did);
        params.put("type", "0");
        params.put("room_num", roomID);
        params.put("count", countNum);
        params.put("role_name", currentDevice.nickname);
        params.put("language", getLanguage());
        params.put("login_name", currentApp.getCurrentUser().loginname);
        // Current epoch milliseconds, sent with each report.
        params.put("timestamppp",System.currentTimeMillis());

        LogHelper.info("上报房间人数信息 " + params);
        ApiRequest.newBuilder()
                .setApiName("ry_upDidRoomCountInfo")
                .setParams(params)
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int errcode, String errinfo) {
                        notifyRoomNumLock = false;
                        LogHelper.info("上报房间人数错误 code=" + errcode + errinfo);

                    }
                })
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String errinfo) {
                        notifyRoomNumLock = false;
                        LogHelper.info("上报房间人数失败 " + errinfo);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String data) {
                        notifyRoomNumLock = false;
                        LogHelper.info("上报房间人数成功 " +  data);
                    }
                }).build().postBySign();


        // Set once the request is posted, not on success, so disconnect still reports even if an
        // earlier report failed.
        hasNotifyRoomNum = true;

    }

    private void notifyServerToStartVideoChat() {
    }

    /**
     * 发布Stream
     */
    private void publishDefaultStream() {
        // Publishes the default audio/video stream once joined; the outcome is only logged.
        if (mLocalUser != null) {
            mLocalUser.publishDefaultAVStream(new RongRTCResultUICallBack() {

                @Override
                public void onUiFailed(RTCErrorCode rtcErrorCode) {
                    LogHelper.info("videoChat-->发布资源失败");
                }

                @Override
                public void onUiSuccess() {
                    LogHelper.info("videoChat-->发布资源成功");
                }
            });
        }
    }



    /**
     * Stores UserInfo(userID, userName) as JSON under this client's userID, the key getUserInfo
     * reads back.
     */
    private void setRoomInfo() {

        if (mRongRTCRoom != null) {
            String info = new UserInfo(userID, userName).getJson();
            mRongRTCRoom.setRoomAttributeValue(info, userID, null, new RongRTCResultCallBack() {
                @Override
                public void onSuccess() {
                    LogHelper.info("视频通话设置进房参数成功！");
                }

                @Override
                public void onFailed(RTCErrorCode errorCode) {
                    LogHelper.info("视频通话设置进房参数失败！错误码：rtcErrorCode=" + errorCode);
                }
            });
        }
    }

    /**
     * Sets tipsMsg to the no-answer text used by checkCommunicating and schedules that check 60 s
     * later. It is called once on a successful join and skipped after destroy.
     */
    private void setTimerCheckAnswer() {
        if (isDestroy) return;
        tipsMsg = getString(R.string.video_chat_txt_no_answer);
        registerSubscription(Observable.just(1)
                .delay(60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        checkCommunicating();
                    }
                }, new ErrorHandlerAction()));
    }

    /**
     * Started right after the join request. If the join still has not succeeded 10 s later, the
     * call ends with the connecting-fail message. When the join already failed, the exit guard
     * makes this second disconnect a no-op apart from the message.
     */
    private void setTimerCheckConnectingSuccess() {
        registerSubscription(Observable.just(1)
                .delay(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (!isConnectSuccess) {
                            showToastAndExitDelay(getString(R.string.video_chat_connecting_fail));
                        }
                    }
                }, new ErrorHandlerAction()));
    }

    /**
     * Shows msg and calls disconnect at once; the 1.5 s pause before closing comes from finish. It
     * is ignored after onDestroy.
     */
    private void showToastAndExitDelay(String msg) {
        if (isDestroy) {
            return;
        }
        mView.showMsg(msg);
        disconnect();
    }

    /**
     * Subscribes to all of the user's streams. On success the last VIDEO stream found gets a new
     * open view; without video the user gets a closed view, and a user with no streams gets none.
     * The name is then resolved via getUserInfo. A failed subscription ends the call through
     * intendToLeave.
     */
    private void subscribe(final RongRTCRemoteUser remoteUser) {
        remoteUser.subscribeAvStream(remoteUser.getRemoteAVStreams(), new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                LogHelper.info("订阅资源成功");
                String userID = remoteUser.getUserId();
                if (remoteUser.getRemoteAVStreams().size() > 0) {
                    RongRTCAVInputStream video = null;
                    // With several video streams, the last one in the list wins.
                    for (RongRTCAVInputStream inputStream : remoteUser.getRemoteAVStreams()) {
                        if (inputStream.getMediaType() == MediaType.VIDEO) {
                            video = inputStream;
                        }
                    }
                    if (video != null) {
                        RongRTCVideoView view = getNewVideoView(userID, remoteUser.getExtra(), true);
                        video.setRongRTCVideoView(view);
                    } else {
                        getNewVideoView(userID, remoteUser.getExtra(), false);
                    }
                }

                getUserInfo(userID);
            }

            @Override
            public void onUiFailed(RTCErrorCode rtcErrorCode) {
                LogHelper.error("订阅资源失败");
                intendToLeave();
            }
        });
    }

    /**
     * Counts and subscribes every user already in the room at join time, then reports the
     * headcount. The parameter hides the field, but the join callback passes the same room.
     */
    private void subscribeAll(RongRTCRoom mRongRTCRoom) {
        if (mRongRTCRoom != null) {
            for (RongRTCRemoteUser remoteUser : mRongRTCRoom.getRemoteUsers().values()) {
                String userID = remoteUser.getUserId();
                userJoinRoom(userID);
                subscribe(remoteUser);
            }
        }
        countRoomNum();
    }

    /**
     * Removes the user's view and decrements personCount for anyone but this client. When the
     * count drops to 0 or below, the call ends. Example: the only remote user leaves, 1 becomes 0,
     * and the completion text is shown before disconnecting.
     */
    private void userExitRoom(String user_id) {
        LogHelper.info("用户离开房间 onUserLeft()---> userid=" + user_id);
        getRenderViewManager().removeVideoView(user_id);
        if (!getUserID().equals(user_id)) {
            personCount--;
        }

        if (personCount <= 0) {
            showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
        }

    }

    /**
     * The first other user to join marks the call as answered: a dialer's ringing stops and the
     * view starts its call timer. Later joins only raise the count.
     */
    private void userJoinRoom(String userID) {
        if (!getUserID().equals(userID)) {
            personCount++;
        }
        if (personCount >= 1 && !isCommunicating) {
            isCommunicating = true;
            if (isDialAction) {
                MediaUtils.getInstance().stopAll();
            }
            mView.startCountTime();
        }
    }

    /**
     * 获取宝贝资料与头像，并调用setBabyInfo(baby,device)；
     */
    public void findBabyInfo(){
        LogHelper.info(" 获取宝贝资料，为了或宝贝的头像信息");

        // The baby info comes from the local DAO on the io thread, keyed by the call's device did
        // (the current device when it is not found), and is applied on the main thread.
        final Device device = mView.getApp().getDeviceByDidOrCurrent(did);
        // Registered under the "loadBabyInfo" key; the DAO lookup runs on the io thread.
        registerSubscription("loadBabyInfo", Observable.just(mView.getApp().getCurrentUser())
                .map(new Func1<User, BabyInfo>() {
                    @Override
                    public BabyInfo call(User user) {
                        return new BabyInfoDao().findInfoByDid(device.did);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BabyInfo>() {
                    @Override
                    public void onNext(BabyInfo babyInfo) {
                        super.onNext(babyInfo);
                        LogHelper.print("-----------读取缓存宝贝资料成功，重新加载头像----------");
                        // Applies the cached info and device to the manager; joinRoom hides it for
                        // a callee, and getNewVideoView hides it once a remote view arrives.
                        getRenderViewManager().setBabyInfo(babyInfo, device);
                    }
                })

        );

    }



    /**
     * Camera capture stops while the screen is paused and restarts on resume, whether or not the
     * room was joined.
     */
    @Override
    public void onPause() {
        super.onPause();
        RongRTCCapture.getInstance().stopCameraCapture();
    }

    @Override
    public void onResume() {
        super.onResume();
        RongRTCCapture.getInstance().startCameraCapture();

    }

    /**
     * 主动离开房间
     */
    @Override
    public void intendToLeave() {
        // While connected and a headcount report is in flight, a leave request is dropped rather
        // than queued. Before the join succeeds, the call always disconnects.
        if (isConnectSuccess) {
            if (!notifyRoomNumLock) {
                disconnect();
            }
        } else {
            disconnect();
        }
    }

    /**
     * initConfig must run first because the later steps read did and the validated intent extras;
     * the listeners built next are needed by joinRoom's success callback.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initConfig();
        initEventListener();
        findBabyInfo();
        findFamilyNumber();
    }

    @Override
    public void onDestroy() {
        // The manager is cleared before the base teardown, and isDestroy is set last.
        getRenderViewManager().clear();
        super.onDestroy();
        isDestroy = true;
    }

    @Override
    public void getSignStr(){

    }

    @Override
    public void joinRoom() {
        // The config depends on DeviceStatusUtils.isRyTwo for this did. Those devices get hardware
        // coding, 240P at 10 fps, no tiny stream, PCMU and a rate range of 100 to 300. Others get
        // 240P at 15 fps with OPUS, plus the hardware settings only when
        // SystemUtils.isForceLowDecodeConfig is set. AGC 30 applies in both cases when
        // SystemUtils.isAudioConfig is set.
        Device device = mView.getApp().getDeviceByDid(did);
        RongRTCConfig.Builder configBuilder = RongRTCConfig.Builder.create();
        if(!DeviceStatusUtils.isRyTwo(device)) {
            configBuilder.videoProfile(RongRTCConfig.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_240P_15f);
            configBuilder.setAudioCodec(RongRTCConfig.AudioCodecType.OPUS);
            if (SystemUtils.isAudioConfig()) {
                configBuilder.setAgcConfig(30);
            }
            if (SystemUtils.isForceLowDecodeConfig()) {
                configBuilder.enableHardwareEncoder(true);// 硬编码
                configBuilder.enableHardwareDecoder(true);// 硬解码
                configBuilder.enableEncoderTexture(false);// 关闭硬编码texture输入
                configBuilder.setEncoderProfileType(1);
                configBuilder.setEncoderProfileLevel(0x10);
                RTCDevice.getInstance().setBlacklistDeviceForOpenSLESUsage(false);// 关闭黑名单
            }
            RongRTCCapture.getInstance().setRTCConfig(configBuilder.build());
        } else {
            configBuilder.enableHardwareEncoder(true);// 硬编码
            configBuilder.enableHardwareDecoder(true);// 硬解码
            configBuilder.enableEncoderTexture(false);// 关闭硬编码texture输入
            configBuilder.setEncoderProfileType(1);
            configBuilder.setEncoderProfileLevel(0x10);
            configBuilder.videoProfile(RongRTCConfig.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_240P_10f_1);
            configBuilder.enableTinyStream(false);// 关闭小流
            configBuilder.setAudioCodec(RongRTCConfig.AudioCodecType.PCMU);
            configBuilder.setMaxRate(300);
            configBuilder.setMinRate(100);
            if (SystemUtils.isAudioConfig()) {
                configBuilder.setAgcConfig(30);
            }
            RongRTCCapture.getInstance().setRTCConfig(configBuilder.build());
        }


        // A callee hides the baby info at once; a dialer keeps it until a remote video view
        // replaces it.
        if (!isDialAction) {
            getRenderViewManager().hideBabyInfo();//设置界面隐藏宝贝资料
        }
        // Resets the count so that only users seen in this join are counted.
        personCount = 0;

        LogHelper.info("进房请求发起时间：" + DateUtils2.formatMillisToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString());
        LogHelper.info("进房指令发送、、、、");
        //回音消除
        RongRTCEngine.getInstance().enableAECControl(true);
        //开启状态报告
        RongRTCEngine.getInstance().enableStatusReport(true);
        // The same filtered room name is later passed to quitRoom.
        String unicodeRoomID=VideoUtils.roomNameFilterRule(roomID);
        RongRTCEngine.getInstance().joinRoom(unicodeRoomID, new JoinRoomUICallBack(){
            @Override
            protected void onUiSuccess(RongRTCRoom rongRTCRoom) {
                mRongRTCRoom = rongRTCRoom;
                mLocalUser = rongRTCRoom.getLocalUser();
                // isConnectSuccess must be set before subscribeAll, countRoomNum and
                // dealWithAction, because all three check it.
                isConnectSuccess = true;
                if (isDialAction) {
                    MediaUtils.getInstance().playCallSound();
                }
                mView.enableToOperate();
                LogHelper.print("进房成功：");
                createLocalView();
                // The 60 s answer timer starts only after a successful join.
                setTimerCheckAnswer();
                rongRTCRoom.registerEventsListener(listener);
                rongRTCRoom.registerStatusReportListener(statusReportListener);
                // Existing users are counted before dealWithAction runs, so a callee joining an
                // active call is not mistaken for one whose call has ended.
                subscribeAll(rongRTCRoom);
                dealWithAction ();
                publishDefaultStream();
                setRoomInfo();//设置自己的进入房间参数
                getUserInfo(userID);//获取并设置自己的用户名
                RongRTCCapture.getInstance().setEnableSpeakerphone(true);
            }


            @Override
            protected void onUiFailed(RTCErrorCode p1) {
                // Each failure marks the call as not connected and exits. The network-unavailable
                // case also clears the stored token for did.
                switch (p1) {
                    case RongRTCCodeNetworkUnavailabel:
                        VideoConfig.getInstance().clearToken(did);
                        isConnectSuccess = false;
                        showToastAndExitDelay(getString(R.string.video_chat_txt_connect_exception));
                        LogHelper.info("网络已断开！状态码：" + p1.getValue() + "msg=" + p1.gerReason());
                        break;
                    case RongRTCCodeSignalServerNotConnect:
                        isConnectSuccess = false;
                        showToastAndExitDelay("网络已断开！");
                        LogHelper.info("网络已断开！状态码：" + p1.getValue() + "msg=" + p1.gerReason());
                        break;
                    default:
                        isConnectSuccess = false;
                        LogHelper.info("网络已断开！状态码：" + p1.getValue() + "msg=" + p1.gerReason());
                        showToastAndExitDelay(getString(R.string.video_chat_txt_connect_exception));
                        break;
                }
            }
        });
        // The 10 s connect check is scheduled whatever the join's outcome.
        setTimerCheckConnectingSuccess();
    }

    @Override
    public void overTime() {

    }

    @Override
    public void onCameraClose(boolean closed) {
        // Mutes or unmutes local video and updates the manager's camera state for this client's
        // own id.
        RongRTCCapture.getInstance().muteLocalVideo(closed);
        if (closed) {
            getRenderViewManager().closeCamera(getUserID());
        } else {
            getRenderViewManager().openCamera(getUserID());
        }
    }

    @Override
    public void onCameraSwitch() {

    }

    @Override
    public boolean onHandsFree(boolean open) {
        // Errors from the speakerphone switch are only printed, and the requested state is
        // returned even when the call threw.
        try {
            LogHelper.info("免提动作：" + (open ? "开启" : "关闭"));
            RongRTCCapture.getInstance().setEnableSpeakerphone(open);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return open;
    }

    @Override
    public boolean onToggleMic(boolean isMuted) {
        LogHelper.info("静音状态：" + isMuted);
        // Returns the requested mute state as given.
        RongRTCCapture.getInstance().muteMicrophone(isMuted);
        return isMuted;
    }

    public void findFamilyNumber(){

        // Family members are fetched for the current user and current device rather than the
        // call's did. The response data goes to the manager on the main thread, and errors are
        // only logged.
        User currentUser = mView.getApp().getCurrentUser();
        Device currentDevice = mView.getApp().getCurrentDevice();

        registerSubscription("findDeviceFamilyInfo",
                ApiClient.getFamilyMembers(currentUser.userId, currentDevice.did, "KHDIW")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<FamilyMemberResponse>() {
                            @Override
                            public void call(FamilyMemberResponse familyMemberResponse) {
                                // 设置家庭成员号码
                                getRenderViewManager().setFamilyMembers(familyMemberResponse.data);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                LogHelper.info(throwable.toString());
                            }
                        }));
    }

}
