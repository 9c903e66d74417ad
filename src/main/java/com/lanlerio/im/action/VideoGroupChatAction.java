/*
 * Runs one group video call screen: it reads the room, user and device from the launching intent,
 * joins the RTC room, publishes the local camera and microphone, subscribes to remote users'
 * streams and hands their video views to the render-view manager. onCreate reads the intent and
 * builds the listeners, joinRoom connects and starts a connect timeout, and the join success
 * callback then registers the listeners, subscribes, publishes and starts the no-answer timer.
 * Shared flags (isConnectSuccess, isCommunicating, finishSyncFlag, notifyRoomNumLock) and
 * personCount decide when the headcount is reported, when the call hangs up for no answer or an
 * empty room, and make disconnect do its leave sequence only once.
 */
package com.lanlerio.im.action;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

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
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.GroupVideoViewManger;
import com.lanlerio.im.SystemUtils;
import com.lanlerio.im.UserInfo;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IVideoGroupChatAction;
import com.lanlerio.im.base.IVideoGroupChatView;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.im.utils.VideoUtils;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.ErrorHandlerAction;

import io.rong.common.RLog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Presenter for an IVideoGroupChatView. The view supplies the intent, context, activity, app and
 * render-view manager, and this class keeps all call state. finish() casts the view straight to
 * Activity, so the view must be an Activity.
 */
public class VideoGroupChatAction extends BaseAction<IVideoGroupChatView> implements IVideoGroupChatAction {

    private static final String TAG = "VideoChatActivity";
    private String roomID;                      //房间ID
    private String mUserName;                   //用户姓名
    private String userID;                      //用户ID
    private RongRTCLocalUser mLocalUser;        //本地用户
    /**
     * Built in initEventListener during onCreate but registered on the room only inside the join
     * success callback, so events before joining are not received.
     */
    private RongRTCEventsListener listener;  //事件监听
    private RongRTCStatusReportListener statusReportListener;
    /**
     * Picks the device whose headcount is reported, and is the key whose cached token is cleared
     * when joining fails with network unavailable.
     */
    private String did;                         //设备ID

    /**
     * Read only by the no-answer timer, which skips its check when this is set.
     */
    private boolean isDestroy;                  //界面是否销毁了
    /**
     * Becomes true when personCount first goes above zero. It gates the no-answer hang-up, the
     * headcount report in countRoomNum and the empty-room exit in dealWithAction.
     */
    private boolean isCommunicating;            //是否有人加入房间
    /**
     * True only after the join callback succeeds. intendToLeave, the connect timeout, countRoomNum
     * and disconnect all branch on it.
     */
    private boolean isConnectSuccess;           //是否连接成功
    /**
     * Guard that makes disconnect idempotent: the first call sets it and later calls return at
     * once.
     */
    private boolean finishSyncFlag;             //是否同步结束視頻信息

    private String action;                      //启动action
    /**
     * True when the intent action is the dial action. The caller then hears the ring tone until
     * someone joins, and an empty room on joining is not treated as a finished call.
     */
    private boolean isDialAction;

    private Handler handler;
    /**
     * Created in initConfig, cancelled when a participant is counted, and replaced with a new
     * Timer whenever the remote count drops to zero, because a cancelled java.util.Timer cannot
     * schedule new tasks.
     */
    private Timer quitTimer;                    //退出房间定时器

    /**
     * 1 × 60 × 1000 = 60000 ms. Used both for the no-answer check after joining and for leaving
     * once the room has been empty this long.
     */
    private final int QUIT_TIME = 1 * 60 * 1000;  //退出时间
    /**
     * Seconds after the join request before an unconnected call exits with the connect-failed
     * message.
     */
    private final int CONNECTING_TIME_OUT = 10;   //连接超时时间（秒）

    /**
     * Together with isConnectSuccess, decides whether disconnect sends a final headcount report.
     */
    private boolean hasNotifyRoomNum;            //是否上报过人数
    /**
     * True while a headcount report request is in flight; every request callback clears it. While
     * it is set on a connected call, intendToLeave drops the leave request.
     */
    private boolean notifyRoomNumLock;           //是否在上报
    private GroupVideoViewManger renderViewManager;
    private RongRTCRoom mRongRTCRoom;
    /**
     * Makes the room-full exit in userJoinRoom and countRoomNum fire at most once.
     */
    private boolean isCheckComplete;
    /**
     * Message shown by checkCommunicating when nobody has joined; set in setTimerCheckAnswer.
     */
    private String tipsMsg;                     //提示信息
    /**
     * Remote users counted in the room. The local user ID is never counted, which is why
     * countRoomNum reports personCount + 1.
     */
    private int personCount = 0;

    public VideoGroupChatAction(IVideoGroupChatView view) {
        super(view);
    }

    @Override
    public void onPause() {
        // Stops camera capture while the screen is paused; onResume starts it again.
        super.onPause();
        RongRTCCapture.getInstance().stopCameraCapture();
    }

    @Override
    public void onResume() {
        super.onResume();
        RongRTCCapture.getInstance().startCameraCapture();
    }

    @Override
    public void onCreate() {
        // initConfig must run first because it reads the intent and creates the handler. If it
        // finds a required extra missing it starts finish(), yet findFamilyNumber and
        // initEventListener still run afterwards.
        super.onCreate();
        initConfig();
        findFamilyNumber();
        initEventListener();
    }

    @Override
    public void onDestroy() {
        // Render views are cleared before the base class teardown runs.
        getRenderViewManager().clear();
        super.onDestroy();
        isDestroy = false;
    }

    private void initConfig() {
        // Resets per-call state and reads the call parameters from the intent. Room ID, user name
        // and the DeviceId extra (kept as userID) are required; if any is null or empty, the
        // message is shown and finish() closes the screen before action, isDialAction and the
        // talking flag are set.
        VideoUtils.init(getContext());
        finishSyncFlag = false;
        quitTimer = new Timer();
        // Main-thread handler for UI work posted from RTC callbacks and timers. finish() clears
        // and nulls it, after which audioLevel and showToastAndExitDelay do nothing.
        handler = new Handler(Looper.getMainLooper());
        personCount = 0;
        isCheckComplete = false;
        Intent intent = mView.getIntent();
        roomID = intent.getStringExtra("lanlerio.io.RoomId");
        mUserName = intent.getStringExtra("lanlerio.io.UserName");
        userID = intent.getStringExtra("lanlerio.io.DeviceId");
        did = intent.getStringExtra("lanlerio.io.did");
        mView.initViews(intent);

        if ((TextUtils.isEmpty(roomID) || TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(userID))) {
            LogHelper.error("VideoChatActivity参数异常 roomID=" + roomID + "  mUserName=" + mUserName + "  userID= " + userID);
            mView.showMsg("参数异常 roomID=" + roomID + "  mUserName=" + mUserName + "  userID= " + userID);
            finish();
            return;
        }
        action = intent.getAction();
        isDialAction = "lanlerio.act.action.Dial".equals(action);
        // Marks the app as in a call for this room; finish() clears it with an empty room ID.
        VideoConfig.getInstance().setOnTalking(true, roomID);
    }

    private String getUserID() {
        return userID;
    }

    private Context getContext() {
        return mView.getContext().getApplicationContext();
    }

    private GroupVideoViewManger getRenderViewManager() {
        // Fetched lazily from the view and cached, so every participant UI update goes through one
        // manager.
        if (renderViewManager == null) {
            renderViewManager = mView.getRenderViewManager();
        }
        return renderViewManager;
    }

    private void createLocalView() {
        // Builds the local preview, attaches it to camera capture, starts capture and registers it
        // under this user's ID with the logged-in user's login name. It runs from the join success
        // callback, once the room exists.
        RongRTCVideoView rongRTCVideoView = RongRTCEngine.getInstance().createVideoView(getContext());
        RongRTCCapture.getInstance().setRongRTCVideoView(rongRTCVideoView);
        RongRTCCapture.getInstance().startCameraCapture();
        getRenderViewManager().setVideoView(true, getUserID(), mView.getApp().getCurrentUser().loginname, rongRTCVideoView);
    }

    @Override
    public void intendToLeave() {
        // Before a connection exists it disconnects at once. Once connected, it disconnects only
        // when no headcount report is in flight; otherwise the request is dropped.
        if (!isConnectSuccess) {
            disconnect();
            return;
        }
        if (!notifyRoomNumLock) {
            disconnect();
        }
    }

    private void disconnect() {
        // Timers, listeners, publish failure and the view can all reach disconnect, but only the
        // first call does the work.
        if (finishSyncFlag) return;
        finishSyncFlag = true;

        //退出房间时，上报人数
        if (isConnectSuccess || hasNotifyRoomNum) {
            // Sends personCount, which excludes the local user, whereas countRoomNum sends
            // personCount + 1.
            notifyServerRoomNum(personCount);
        }

        LogHelper.info("离开房间指令发出");
        // The room name goes through the same VideoUtils filter as in joinRoom, so quit targets
        // the room that was joined.
        String roomNameFilterRule = VideoUtils.roomNameFilterRule(roomID);
        // The quit result is only logged; finish() runs right after without waiting for it.
        RongRTCEngine.getInstance().quitRoom(roomNameFilterRule, new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                LogHelper.info("退房成功呢！roomId=" + roomID);
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                LogHelper.info("退房失败呢！rtcErrorCode=" + errorCode.toString());
            }
        });
        RLog.i("SecurityGuard2", "RongSDK log output complete!");
        if (VideoConfig.getInstance().isUploadRongLog()) {
            RongIMClient.getInstance().uploadRLog();
        }
        finish();
    }

    private void finish() {
        // Clears the talking flag, cancels notification 1001 when notifications are allowed, stops
        // every sound and plays the end-of-call sound, then closes the activity after a 1.5 second
        // delay.
        LogHelper.info("准备关闭界面");
        VideoConfig.getInstance().setOnTalking(false, "");
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            NotificationManager systemService = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (systemService != null)
                systemService.cancel(1001);
        }
        LogHelper.info("关闭所有声音");
        MediaUtils.getInstance().stopAll();
        LogHelper.info("播放结束通话声音");
        MediaUtils.getInstance().playingFinishSound();
        registerSubscription(Observable.just(1)
                .delay(1500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // With notifications disabled, the room-check service is started with the
                        // resume action so its polling continues.
                        if (!PermissionUtils2.areNotificationsEnabled(getContext())) {
                            LogHelper.info("通知开关关闭，通知轮询线程继续轮询");
                            Intent intent = new Intent(mView.getActivity(), VideoRoomCheckService.class);
                            intent.setAction("action.room.check.resume");
                            mView.getActivity().startService(intent);
                        }
                        // Drops pending posts such as a queued delayed disconnect and nulls the
                        // handler. The activity is closed just after.
                        if (handler != null){
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        LogHelper.info("关闭连天聊天界面");
                        ((Activity) mView).finish();

                    }
                }, new ErrorHandlerAction()));

    }

    /**
     * 添加音浪监听
     */
    private void audioLevel(final int val, final String key) {
        // Hands the update to the main-thread handler. A level above 0 marks the user as speaking;
        // 0 or below marks them silent.
        if (handler != null) handler.post(new Runnable() {
            @Override
            public void run() {
                if (getRenderViewManager() != null) {
                    if (val > 0) {//说话了
                        getRenderViewManager().onSpeaking(key);
                    } else {//未说话
                        getRenderViewManager().onNoneSpeaking(key);
                    }
                }
            }
        });
    }

    private void subscribe(final RongRTCRemoteUser rongRTCRemoteUser) {
        // Subscribes to all of the remote user's streams. On success it binds a new view to a
        // video stream, or adds a tile without video when only non-video streams exist, and then
        // loads the user's name from room attributes.
        rongRTCRemoteUser.subscribeAvStream(rongRTCRemoteUser.getRemoteAVStreams(),
                new RongRTCResultUICallBack() {
                    @Override
                    public void onUiSuccess() {
                        LogHelper.info("订阅资源成功");
                        String userId = rongRTCRemoteUser.getUserId();
                        // With no streams no tile is created, though the name lookup below still
                        // runs.
                        if (rongRTCRemoteUser.getRemoteAVStreams().size() > 0) {
                            RongRTCAVInputStream videoStream = null;
                            // Each VIDEO stream overwrites the previous match, so the last one in
                            // the list gets the view.
                            for (RongRTCAVInputStream stream : rongRTCRemoteUser
                                    .getRemoteAVStreams()) {
                                if (stream.getMediaType() == MediaType.VIDEO) {
                                    videoStream = stream;
                                }
                            }
                            if (videoStream != null) {
                                videoStream.setRongRTCVideoView(getNewVideoView(userId, rongRTCRemoteUser.getExtra(), true));
                            } else {
                                getNewVideoView(userId, rongRTCRemoteUser.getExtra(), false);
                            }
                        }
                        getUserInfo(userId);
                    }

                    @Override
                    public void onUiFailed(RTCErrorCode rtcErrorCode) {
                        LogHelper.error("订阅资源失败 rtcErrorCode ：" + rtcErrorCode.gerReason());
                    }
                });
    }

    private RongRTCVideoView getNewVideoView(String userId, String extra, boolean isCameraEnable) {
        LogHelper.info("getNewVideoView()");
        // Uses the view's own context here, unlike createLocalView. The tile for userId is added
        // or replaced with extra and isCameraEnable passed through, and the returned view must be
        // set on the stream to carry video.
        RongRTCVideoView rongRTCVideoView = RongRTCEngine.getInstance().createVideoView(mView.getContext());
        //设置播放窗口
        getRenderViewManager().addAndReplaceVideoView(false, userId, extra, rongRTCVideoView, isCameraEnable);
        getRenderViewManager().hideBabyInfo();
        return rongRTCVideoView;
    }

    @Override
    public void joinRoom() {
        // Sets capture to 240p at 15 fps. On devices SystemUtils flags for forced low decode, it
        // also turns on hardware encode and decode, turns off encoder texture and sets encoder
        // profile type 1. Echo control and status reports are enabled before joining.
        RongRTCConfig.Builder builder = RongRTCConfig.Builder.create();
        builder.videoProfile(RongRTCConfig.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_240P_15f);
        if (SystemUtils.isForceLowDecodeConfig()) {
            HashMap<String, String> ccfMap = new HashMap<>();
            builder.enableHardwareEncoder(true);
            builder.enableHardwareDecoder(true);
            builder.enableEncoderTexture(false);
            builder.setEncoderProfileType(1);
            RTCDevice.getInstance().setBlacklistDeviceForOpenSLESUsage(false);
        }
        RongRTCCapture.getInstance().setRTCConfig(builder.build());

        RongRTCEngine.getInstance().enableAECControl(true);
        RongRTCEngine.getInstance().enableStatusReport(true);
        LogHelper.info("开始发送进房指令");
        String roomNameFilterRule = VideoUtils.roomNameFilterRule(roomID);
        // Joins under the filtered room name; the connect timeout below starts right after the
        // request, whatever the callback later does.
        RongRTCEngine.getInstance().joinRoom(roomNameFilterRule,
                new JoinRoomUICallBack() {
                    @Override
                    protected void onUiSuccess(RongRTCRoom rongRTCRoom) {
                        // Set first so the connect timeout and intendToLeave see the connected
                        // state.
                        isConnectSuccess = true;
                        mRongRTCRoom = rongRTCRoom;
                        mView.enableToOperate();
                        mLocalUser = rongRTCRoom.getLocalUser();
                        //播放电话拨出提示音
                        if (isDialAction) {
                            MediaUtils.getInstance().playCallSound();
                        }
                        //超过一定时间没有接听挂断
                        setTimerCheckAnswer();
                        LogHelper.print("进房成功！ 状态码：");

                        // Order matters here: listeners are registered before subscribeAll, and
                        // subscribeAll counts the users already present before dealWithAction
                        // checks isCommunicating.
                        createLocalView();
                        rongRTCRoom.registerEventsListener(listener);
                        rongRTCRoom.registerStatusReportListener(statusReportListener);
                        //订阅房间内资源
                        subscribeAll(rongRTCRoom);
                        //根据action处理
                        dealWithAction();
                        //设置姓名
                        setRoomInfo();
                        //发布资源
                        publishDefaultStream();
                        // Loads this user's own name into the local tile from room attributes.
                        getUserInfo(userID);
                        // Speakerphone is turned on for every joined call; onHandsFree can change
                        // it later.
                        RongRTCCapture.getInstance().setEnableSpeakerphone(true);
                    }

                    @Override
                    protected void onUiFailed(RTCErrorCode rtcErrorCode) {
                        // Every failure marks the call as not connected and schedules a message
                        // plus disconnect. Network unavailable also clears the cached token for
                        // did first.
                        switch (rtcErrorCode) {
                            case RongRTCCodeSignalServerNotConnect:
                                isConnectSuccess = false;
                                showToastAndExitDelay("网络已断开！");
                                LogHelper.info("网络已断开！状态码：" + rtcErrorCode.getValue() + "msg=" + rtcErrorCode.gerReason());
                                break;
                            case RongRTCCodeNetworkUnavailabel://网络连接异常
                                VideoConfig.getInstance().clearToken(did);
                                isConnectSuccess = false;
                                showToastAndExitDelay(getString(R.string.video_chat_txt_connect_exception));
                                LogHelper.info("网络已断开！状态码：" + rtcErrorCode.getValue() + "msg=" + rtcErrorCode.gerReason());
                                break;
                            default:
                                isConnectSuccess = false;
                                LogHelper.info("网络已断开！状态码：" + rtcErrorCode.getValue() + "msg=" + rtcErrorCode.gerReason());
                                showToastAndExitDelay(getString(R.string.video_chat_txt_connect_exception));
                                break;
                        }
                    }
                });
        //设置10s后未连接成功
        setTimerCheckConnectingSuccess();
    }

    private void setTimerCheckConnectingSuccess() {
        // Ten seconds after the join request, exits with the connect-failed message unless the
        // join callback has set isConnectSuccess. If a join failure already exited, a second
        // disconnect is absorbed by finishSyncFlag.
        Observable<Integer> delay = Observable.just(1)
                .delay(CONNECTING_TIME_OUT, TimeUnit.SECONDS);
        registerSubscription(delay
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

    private String getString(int resId) {
        return getContext().getString(resId);
    }

    private void setTimerCheckAnswer() {
        // Sixty seconds after joining, hangs up with the no-answer message if nobody has been
        // counted, unless isDestroy is set.
        tipsMsg = getString(R.string.video_chat_txt_no_answer);
        registerSubscription(Observable.just(1)
                .delay(QUIT_TIME, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (!isDestroy){
                            checkCommunicating();
                        }
                    }
                }, new ErrorHandlerAction()));
    }

    private void checkCommunicating() {
        // With no participant, shows tipsMsg and disconnects 2 seconds later. Otherwise it only
        // changes the waiting text to connected.
        if (!isCommunicating) {
            mView.showMsg(tipsMsg);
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
        } else {
            mView.getWaitingTips().setText(R.string.act_video_chat_txt_connected);
        }
    }

    private void setRoomInfo() {
        // Stores this user's JSON as a room attribute keyed by userID. getUserInfo looks
        // attributes up by user ID and reads a userName field from them. Nothing is stored before
        // the room is joined.
        if (mRongRTCRoom != null) {
            UserInfo mUserInfo = new UserInfo(userID, mUserName);
            String json = mUserInfo.getJson();
            mRongRTCRoom.setRoomAttributeValue(json, userID, null, new RongRTCResultCallBack() {
                @Override
                public void onSuccess() {
                    LogHelper.info("视频通话设置进房参数成功！");
                }

                @Override
                public void onFailed(RTCErrorCode rtcErrorCode) {
                    LogHelper.info("视频通话设置进房参数失败！错误码：rtcErrorCode=" + rtcErrorCode);
                }
            });
        }
    }

    private void publishDefaultStream() {//发布流
        // Publishes the default stream. A failure goes through intendToLeave, so it ends the call
        // unless a headcount report is in flight.
        if (mLocalUser != null)
            mLocalUser.publishDefaultAVStream(new RongRTCResultUICallBack() {
                @Override
                public void onUiSuccess() {
                    LogHelper.info("发布资源成功");
                }

                @Override
                public void onUiFailed(RTCErrorCode rtcErrorCode) {
                    LogHelper.info("发布资源失败");
                    intendToLeave();
                }
            });
    }

    private void getUserInfo(final String userId) {
        // Fetches all room attributes, reads the entry keyed by userId, parses it as JSON and,
        // when it holds userName, names that tile. Empty entries are logged, parse errors are
        // printed and ignored, and nothing happens before mRongRTCRoom is set.
        if (mRongRTCRoom != null)
            mRongRTCRoom.getRoomAttributes(null, new RongRTCDataResultCallBack<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> stringStringMap) {
                    LogHelper.info("视频通话进房参数获取成功：stringStringMap=" + stringStringMap);
                    if (stringStringMap != null && !stringStringMap.isEmpty()) {
                        String s = stringStringMap.get(userId);
                        try {
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject jsonObject = new JSONObject(s);
                                if (jsonObject.has("userName")) {
                                    String userName = jsonObject.getString("userName");
                                    getRenderViewManager().setUserName(userId, userName);
                                }
                            } else {
                                LogHelper.error("视频通话进房参数获数值为空 userID=" + userId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(RTCErrorCode rtcErrorCode) {
                    LogHelper.info("视频通话进房参数获取失败，错误码：rtcErrorCode=" + rtcErrorCode);
                }
            });
    }

    private void initEventListener() {
        // Both listeners are only objects here; the join success callback registers them on the
        // room.
        listener = new RongRTCEventsListener() {

            @Override
            public void onLeaveRoom() {
                LogHelper.info("退房成功！");
                // A leave reported by the engine goes through intendToLeave, so the in-flight
                // report rule applies here too.
                intendToLeave();
            }


            @Override
            public void onReceiveMessage(Message message) {
                LogHelper.info("RongRTCEventsListener-->>onReceiveMessage()");
            }

            @Override
            public void onRemoteUserPublishResource(RongRTCRemoteUser rongRTCRemoteUser,
                                                    List<RongRTCAVInputStream> list) {
                // Each publish resubscribes to all of that user's current streams; the stream list
                // passed in is not used.
                subscribe(rongRTCRemoteUser);
            }

            @Override
            public void onRemoteUserUnPublishResource(RongRTCRemoteUser rongRTCRemoteUser,
                                                      List<RongRTCAVInputStream> list) {
                LogHelper.info("新用户进房 onRemoteUserUnPublishResource（） list=" + list);
            }

            @Override
            public void onUserJoined(RongRTCRemoteUser rongRTCRemoteUser) {
                String userId = rongRTCRemoteUser.getUserId();
                LogHelper.info("新用户进房 onUserJoined（）userId=" + userId + "  mUserName=" + mUserName);
                // 提示有用户加入
                userJoinRoom(userId);
            }

            @Override
            public void onUserLeft(RongRTCRemoteUser rongRTCRemoteUser) {
                String userId = rongRTCRemoteUser.getUserId();
                LogHelper.info("用户离开房间userLeft onUserLeft--->> userid=" + userId + ",,connectedRemote size=" + getRenderViewManager().getSize());
                // Removes the tile and may arm the empty-room timer.
                userExitRoom(userId);
            }

            @Override
            public void onVideoTrackAdd(String userId, String tag) {
                LogHelper.info("RongRTCEventsListener-->>onVideoTrackAdd() userId=" + userId + "  tag=" + tag);
            }

            @Override
            public void onFirstFrameDraw(String s, String s1) {
                // 第一帧开始渲染了
            }

            @Override
            public void onUserOffline(RongRTCRemoteUser rongRTCRemoteUser) {
                LogHelper.info("对方已断线");
                String userId = rongRTCRemoteUser.getUserId();
                // An offline user is treated exactly like one who left.
                userExitRoom(userId);
            }

            @Override
            public void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser rongRTCRemoteUser,
                                                       RongRTCAVInputStream rongRTCAVInputStream, boolean isCameraEnable) {
                if (rongRTCRemoteUser != null) {
                    String userId = rongRTCRemoteUser.getUserId();
                    // A camera toggle replaces the user's tile with a new view built with the new
                    // isCameraEnable and binds that view to the stream.
                    RongRTCVideoView newVideoView = getNewVideoView(userId, rongRTCRemoteUser.getExtra(), isCameraEnable);
                    rongRTCAVInputStream.setRongRTCVideoView(newVideoView);
                }
            }

            @Override
            public void onRemoteUserAudioStreamMute(RongRTCRemoteUser rongRTCRemoteUser,
                                                    RongRTCAVInputStream rongRTCAVInputStream, boolean b) {

            }
        };
        statusReportListener = new RongRTCStatusReportListener() {

            @Override
            public void onAudioInputLevel(String s) {
              LogHelper.info("音频输入信息：s="+s);
            }

            @Override
            public void onAudioReceivedLevel(HashMap<String, String> audioLevelMap) {
                // Keys are user IDs and values level strings. Integer.parseInt throws on any value
                // that is not a decimal integer.
                if (audioLevelMap != null) {
                    Set<String> userIds = audioLevelMap.keySet();
                    for (String id : userIds) {
                        String numS = audioLevelMap.get(id);
                        int num = Integer.parseInt(numS);
                        audioLevel(num, id);
                    }
                }
            }

            @Override
            public void onConnectionStats(StatusReport statusReport) {

            }
        };
    }

    /***
     * 有用户进入房间
     */
    private void userJoinRoom(String userId) {
        // Only remote IDs are counted. Example: joining a room with 6 remote users leaves
        // personCount at 6, and the limit check below waits for 7.
        if (!getUserID().equals(userId)) {
            personCount++;
        }
        // The first counted participant cancels the empty-room timer.
        if (quitTimer != null && personCount > 0) {
            quitTimer.cancel();
        }
        // On the first participant the call timer starts, and for a dialed call the ring tone
        // stops.
        if (!isCommunicating && personCount > 0) {
            isCommunicating = true;
            mView.startCountingTime();
            if (isDialAction) {
                MediaUtils.getInstance().stopAll();

            }
        }

        // Exits once when 7 remote users are counted. countRoomNum sets isCheckComplete after the
        // first count, so after joining this check no longer fires.
        if (!isCheckComplete && personCount >= 7) {
            isCheckComplete = true;
            LogHelper.info("房间人数达到上限");
            showToastAndExitDelay(getString(R.string.act_video_chat_upper_limit));
        }
    }

    /**
     * Removes the tile, decrements for remote users and, when the count reaches 0, arms a new
     * 60-second exit timer. Example: two users leave in turn, 2 → 1 → 0, and only the second
     * departure arms it.
     */
    private void userExitRoom(String userId) {
        //显示进入房间的状态
        getRenderViewManager().removeVideoView(userId);
        if (!getUserID().equals(userId)) {
            personCount--;
        }
        if (personCount == 0) {
            // 超过60秒无人进入，断开连接
            if (quitTimer != null) {
                quitTimer.cancel();
            }
            quitTimer = new Timer();
            // The TimerTask runs on the Timer's own thread; showToastAndExitDelay posts the work
            // to the main-thread handler, and does nothing if finish() has already nulled it.
            quitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
                }
            }, QUIT_TIME);
        }
    }

    private void subscribeAll(RongRTCRoom rongRTCRoom) {
        // Counts and subscribes each user already in the room at join time, then reports the
        // headcount.
        if (rongRTCRoom != null) {
            Map<String, RongRTCRemoteUser> remoteUsersMap = rongRTCRoom.getRemoteUsers();
            for (RongRTCRemoteUser remoteUser : remoteUsersMap.values()) {
                userJoinRoom(remoteUser.getUserId());
                subscribe(remoteUser);
            }
        }
        countRoomNum();
    }

    /***
     * 统计房间人数
     */
    private void countRoomNum() {
        // Reports remote users plus self when connected and either dialing or someone is present.
        // Example: joining a room with 2 remote users sends a count of 3.
        if (isConnectSuccess) {
            if ("lanlerio.act.action.Dial".equals(action) || isCommunicating) {
                notifyServerRoomNum(personCount + 1);
            }
        }

        // Room-full exit for users present at join time; isCheckComplete is then set whatever the
        // count, so this check and userJoinRoom's do not exit again.
        if (personCount >= 7 && !isCheckComplete) {
            showToastAndExitDelay(getString(R.string.act_video_chat_upper_limit));
        }
        isCheckComplete = true;
    }

    /***
     * 上报房间人数
     */
    private void notifyServerRoomNum(int weatcNum) {
        // Held until a request callback clears it; intendToLeave drops leave requests on a
        // connected call meanwhile.
        notifyRoomNumLock = true;
        final AQSHApplication app = mView.getApp();
        // Reported for the call's device, or the current device when it is not found.
        Device currentDevice = app.getDeviceByDidOrCurrent(did);
        // The request sends the device ID and nickname, the room ID, the count, the language, the
        // login name and the current time in milliseconds.
        HashMap<String, Object> params = new HashMap<>();
        params.put("did", currentDevice.did);
        params.put("type", "1");
        params.put("room_num", roomID);
        params.put("count", weatcNum);
        params.put("role_name", currentDevice.nickname);
        params.put("language", ApiClient.getLanguage());
        params.put("login_name", app.getCurrentUser().loginname);
        params.put("timestamppp", System.currentTimeMillis());//当前时间
        LogHelper.info("上报房间人数群聊" + params);
        // Posted with a signature through ApiRequest. Error, failure and success each clear
        // notifyRoomNumLock; success also clears hasNotifyRoomNum.
        ApiRequest.newBuilder()
                .setApiName("ry_upDidRoomCountInfo")
                .setParams(params)
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        notifyRoomNumLock = false;
                        LogHelper.info("上报房间人数错误 code=" + code + msg);

                    }
                })
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String msg) {
                        notifyRoomNumLock = false;
                        LogHelper.info("上报房间人数失败 " + msg);

                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        hasNotifyRoomNum = false;
                        notifyRoomNumLock = false;
                        LogHelper.info("上报房间人数成功 " + s);

                    }
                })
                .build()
                .postBySign();
    }


    @Override
    public boolean onCameraClose(boolean isCameraEnable) {
        // The flag goes straight to muteLocalVideo, so true mutes local video: the local tile is
        // closed when true and reopened when false. The flag is returned unchanged.
        RongRTCCapture.getInstance().muteLocalVideo(isCameraEnable);
        if (getRenderViewManager() != null) {
            if (isCameraEnable) {
                getRenderViewManager().closeCamera(getUserID());
            } else {
                getRenderViewManager().openCamera(getUserID());
            }
        }
        return isCameraEnable;
    }

    @Override
    public boolean onHandsFree(boolean isHandsFree) {
        // Exceptions from the speakerphone switch are printed and swallowed; the requested state
        // is still returned.
        try {
            LogHelper.info("免提动作：" + (isHandsFree ? "开启" : "关闭"));
            RongRTCCapture.getInstance().setEnableSpeakerphone(isHandsFree);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHandsFree;
    }

    @Override
    public boolean onToggleMic(boolean isCameraEnable) {
        // The flag goes straight to muteMicrophone, so true mutes the microphone.
        RongRTCCapture.getInstance().muteMicrophone(isCameraEnable);
        return isCameraEnable;
    }

    @Override
    public void registeredPhoneStateListener() {
        // Mutes the microphone while the phone rings or a phone call is active and unmutes it on
        // return to idle, which also undoes a mute set through onToggleMic.
        TelephonyManager telManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            telManager.listen(new PhoneStateListener() {//监听电话状态
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (RongRTCEngine.getInstance() != null) {
                                RongRTCCapture.getInstance().muteMicrophone(false);
                            }
                            break;
                        // Falls through to the RINGING case, so an active phone call also mutes
                        // the microphone.
                        case TelephonyManager.CALL_STATE_OFFHOOK:

                        case TelephonyManager.CALL_STATE_RINGING://来电
                            if (RongRTCEngine.getInstance() != null) {
                                RongRTCCapture.getInstance().muteMicrophone(true);
                            }
                            break;
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void notifyServerToStartVideoChat() {
    }

    /**
     * 根据Action处理
     */
    private void dealWithAction() {
        // Runs right after subscribeAll. If nobody was already in the room, a dialed call stays to
        // wait for others, while any other action treats the call as ended and exits.
        if (isConnectSuccess && !isCommunicating) {//无人在房间
            if ("lanlerio.act.action.Dial".equals(action)) {
                notifyServerToStartVideoChat();
            } else {
                showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
            }
        }
    }

    private void showToastAndExitDelay(final String msg) {
        // Shows msg on the main thread and disconnects one second later. Once finish() has nulled
        // the handler, calls do nothing.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mView.showMsg(msg);
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                }
            }, 1000);
        }
    }

    public void findFamilyNumber() {
        // Loads family members for the current user and the app's current device, not the call's
        // did, and passes the response data to the render-view manager. Failures are only logged.
        final User currentUser = mView.getApp().getCurrentUser();
        Device currentDevice = mView.getApp().getCurrentDevice();
        registerSubscription("findDeviceFamilyInfo",
                ApiClient.getFamilyMembers(currentUser.userId, currentDevice.did, "KHDIW")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<FamilyMemberResponse>() {
                            @Override
                            public void call(FamilyMemberResponse response) {
                                getRenderViewManager().setFamilyMembers(response.data);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                LogHelper.info(throwable.toString());
                            }
                        }));
    }
}
