/*
 * Runs a two-party video call screen on the Rong RTC engine. It reads the room, name and own id
 * from the launching intent, joins the room, publishes local audio and video, and subscribes to
 * each remote user's streams, handing render views to the view's IVideoViewManager. Remote joins
 * and leaves change userCount and peerJoined. These two values decide ringing, the call timer,
 * room-count reports to the server and when to hang up. Timers guard the flow: 10 s to join and 60
 * s for an answer. Hang-up paths go through disconnect(), which acts once per quitting flag, quits
 * the room and closes the activity after a 1.5 s delay; onCreate builds the listeners that
 * joinRoom registers, so it must run first.
 */
package com.lanlerio.aqsh.ui.fun.videojh.ry;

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
import cn.rongcloud.rtc.core.RendererCommon;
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
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.StringHelper;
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
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import app.event.device.SimpleEvent;
import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.rx.action.AbstractResponseAction;

import io.rong.common.RLog;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter for the call screen; mView is the IVideoChatView it drives, and each Rx timer and
 * request subscription here is handed to registerSubscription.
 */
public class VideoChatPresenter extends BaseAction<IVideoChatView> implements IVideoChatAction {

    /**
     * All three come from intent extras in initConfig. roomId is passed through
     * VideoUtils.roomNameFilterRule before joining and quitting, and deviceId also serves as this
     * side's own user id (see getUserID).
     */
    private String roomId;
    private String userName;
    private String deviceId;

    /**
     * Only touched in finish, where its pending callbacks are removed and the field is nulled.
     */
    private Handler handler = new Handler();
    private RongRTCRoom room;
    /**
     * True only when the launching intent's action is "lanlerio.act.action.Dial". The calling side
     * rings, reports the room count right after joining, and is not sent away when it finds the
     * room empty.
     */
    private boolean isDial = false;
    /**
     * Set true in the join success callback and false in every join failure branch. The 10 s
     * connect timer, countRoomNum, dealWithAction, disconnect and intendToLeave read it.
     */
    private boolean joined;
    /**
     * Set once the first remote user is counted in userJoinRoom and never cleared, so the 60 s
     * answer check only asks whether anyone ever joined.
     */
    private boolean peerJoined;
    /**
     * Reset in initConfig and set by the first disconnect call. Repeated hang-up triggers
     * therefore report the count and quit the room at most once.
     */
    private boolean quitting;
    /**
     * Filled just before the 60 s answer timer starts, so checkCommunicating has the text ready
     * when it fires.
     */
    private String noAnswerTip;

    /**
     * Set in onDestroy. It stops showToastAndExitDelay and keeps the answer timer from starting
     * after the screen is gone.
     */
    private boolean destroyed;

    private RongRTCLocalUser localUser;

    /**
     * 家庭成员
     */
    private List<FamilyMemberEntry> familyMembers = new ArrayList<>();
    private String deviceDid;
    /**
     * Fetched from the view on first use by getRenderViewManager and cached.
     */
    private IVideoViewManager renderViewManager;
    /**
     * Keeps only the first remote user that published resources; subscribeAudio and
     * unsubscribeAudio act on its streams alone.
     */
    private RongRTCRemoteUser remoteUser;
    /**
     * Count of remote users, skipping any id equal to getUserID(); joinRoom resets it to 0.
     * Example: a caller alone has 0, has 1 when the callee joins, and drops back to 0 when the
     * callee leaves, which ends the call.
     */
    private int userCount;

    /**
     * Both listeners are built in initEventListener during onCreate and registered on the room
     * only after a join succeeds.
     */
    private RongRTCStatusReportListener statusReportListener;
    private RongRTCEventsListener eventsListener;

    public VideoChatPresenter(IVideoChatView iVideoChatView) {
        super(iVideoChatView);
    }

    /**
     * 判断是通话是否可以继续
     */
    private void checkCommunicating() {
        // Runs when the 60 s answer timer fires. With a peer present it only switches the waiting
        // text to the connected string. Otherwise it toasts noAnswerTip and hangs up 2 s later by
        // calling disconnect directly, so the destroyed check in showToastAndExitDelay does not
        // apply.
        if (peerJoined) {
            //正在聊天
            registerSubscription(Observable.just(1).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractResponseAction<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            // The view may return no waiting-tips label; in that case nothing
                            // changes.
                            TextView waitingTips = mView.getWaitingTips();
                            if (null != waitingTips) {
                                waitingTips.setText(getString(R.string.act_video_chat_txt_connected));
                            }
                        }
                    }));
        } else {
            //无人应答，提示后断开
            mView.showShortToast(noAnswerTip);

            // The 2 s delay keeps the toast on screen before the exit sequence starts.
            registerSubscription(Observable.just(1).delay(2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractResponseAction<Integer>() {
                        @Override
                        public void accept(Integer integer) {
                            disconnect();
                        }
                    }));
        }
    }

    private void countRoomNum() {
        // The report includes this side, hence userCount + 1. Example: a callee joining a room
        // that holds the caller has userCount 1 and reports 2. A caller joining an empty room
        // reports 1. A callee joining an empty room reports nothing and is then sent away by
        // dealWithAction.
        if (joined && (isDial || peerJoined)) {
            //已进房，且为拨打方或对方已加入
            notifyServerRoomNum(userCount + 1);
        }
    }

    private void createLocalView() {
        // Builds the local preview: a fill-scaled view is attached to camera capture, capture
        // starts, and the view is registered as the local (true) entry under this side's own id
        // and name.
        RongRTCVideoView localRenderer = RongRTCEngine.getInstance().createVideoView(getContext());
        localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        RongRTCCapture.getInstance().setRongRTCVideoView(localRenderer);
        // onPause and onResume also stop and restart this capture.
        RongRTCCapture.getInstance().startCameraCapture();
        getRenderViewManager().setVideoView(true, getUserID(), userName, localRenderer);
    }

    /**
     * Called right after subscribeAll in the join callback, so peerJoined already reflects the
     * users found in the room at join time.
     */
    private void dealWithAction() {
        if (joined && !peerJoined && !isDial) {
            //进房时没有其他用户且不是拨打方，则结束通话
            LogHelper.info("通话结束");
            showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
        }
    }

    private void disconnect() {
        LogHelper.info("开始断开连接、、、、、、");

        // Timers, listener callbacks, the rejection event and join failures can all reach this
        // method. Only the first call reports, quits and starts finish.
        if (quitting) {
            return;
        }

        quitting = true;
        //已进房或已上报过时，上报房间人数
        if (joined || roomNumReported) {
            // The count sent here excludes this side because it is leaving. Example: hanging up
            // while the peer is still in reports 1; after the peer has left it reports 0.
            notifyServerRoomNum(userCount);
        }

        LogHelper.info("断开连接请求发出！（quitRoom()调用）");
        String roomName = VideoUtils.roomNameFilterRule(roomId);
        // Uses the same filtered name as joinRoom, so the quit targets the joined room. finish
        // runs straight away and does not wait for this callback.
        RongRTCEngine.getInstance().quitRoom(roomName, new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                LogHelper.info("成功！");
            }

            @Override
            public void onUiFailed(RTCErrorCode errorCode) {
                LogHelper.info("退房失败！");
            }
        });

        RLog.i("SecurityGuard2", "RongSDK log output complete!");
        //上传融云日志
        if (VideoConfig.getInstance().isUploadRongLog()) {
            RongIMClient.getInstance().uploadRLog();
        }
        finish();
    }

    /**
     * Teardown reached from disconnect and from the bad-parameter path in initConfig; that path
     * never joined, so no quit or count report happens there. It clears the talking flag in
     * VideoConfig, cancels notification 1001 when notifications are enabled, stops all sounds and
     * plays the finish tone.
     */
    private void finish() {
        LogHelper.info("准备关闭界面");
        VideoConfig.getInstance().setOnTalking(false, "");

        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            NotificationManager notificationManager = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // 取消通知
                notificationManager.cancel(1001);
            }
        }

        LogHelper.info("关闭所有的声音");
        MediaUtils.getInstance().stopAll();

        LogHelper.info("播放结束音");
        MediaUtils.getInstance().playingFinishSound();

        // 等待 1.5 秒之后，才关闭该界面
        registerSubscription(Observable.just(1).delay(1500, TimeUnit.MILLISECONDS)
                .subscribe(new AbstractResponseAction<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        //恢复之前的线程轮询
                        if (!PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
                            LogHelper.info("推送开关关闭，通知轮询线程继续轮询");
                            Intent resumeIntent = new Intent(mView.getActivity(), VideoRoomCheckService.class);
                            resumeIntent.setAction("action.room.check.resume");
                            mView.getActivity().startService(resumeIntent);
                        }
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                            handler = null;
                        }
                        LogHelper.info("关闭界面");

                        ((Activity) mView).finish();
                    }
                }));
    }

    private Context getContext() {
        return mView.getContext();
    }


    /**
     * Each call makes a new render view and asks the view manager to add or replace that user's
     * entry, so repeated stream events swap the view rather than stacking views. With isShowVideo
     * false the entry is kept without live video. The baby info panel is hidden as soon as a
     * remote view appears.
     */
    private RongRTCVideoView getNewVideoView(String userId, String userName, boolean isShowVideo) {
        Log.i("VideoChatActivity", "getNewVideoView()");
        RongRTCVideoView videoView = RongRTCEngine.getInstance().createVideoView(mView.getContext());

        //Rong2设备需做特殊处理
        AQSHApplication mApplication = mView.getApp();
        Device device = mApplication.getDeviceByDid(deviceDid);
        // Devices for which DeviceStatusUtils.isRyTwo returns true get aspect-fit scaling; others
        // keep the engine's default scaling.
        if (DeviceStatusUtils.isRyTwo(device)) {
            videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        }

        getRenderViewManager().addAndReplaceVideoView(false, userId, userName, videoView, isShowVideo);
        getRenderViewManager().hideBabyInfo();
        return videoView;
    }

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
        // deviceId is this side's key everywhere: the local view entry, the room attribute written
        // by setRoomInfo, and the id skipped when counting users.
        return deviceId;
    }

    private void getUserInfo(final String userID) {
        // Reads all room attributes and takes the entry keyed by userID, which setRoomInfo writes
        // as UserInfo JSON. If that entry has a userName field, the user's label is updated. No
        // room, an empty map, an empty value or bad JSON only leads to a log line.
        if (null != room) {
            room.getRoomAttributes(null, new RongRTCDataResultCallBack<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> stringStringMap) {
                    LogHelper.info("视频通话进房参数获取成功：stringStringMap=" + stringStringMap);
                    if (stringStringMap != null && !stringStringMap.isEmpty()) {
                        String userInfoJson = stringStringMap.get(userID);
                        try {
                            if (!StringHelper.isEmptyOrNullText(userInfoJson)) {
                                JSONObject jsonObject = new JSONObject(userInfoJson);
                                if (jsonObject.has("userName")) {
                                    String userName = jsonObject.getString("userName");
                                    getRenderViewManager().setUserName(userID, userName);
                                }
                            } else {
                                LogHelper.error("视频通话进房参数获数值为空 userID=" + userID);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(RTCErrorCode rtcErrorCode) {
                    LogHelper.info("视频通话进房参数获取失败，错误码：rtcErrorCode=" + rtcErrorCode);
                }
            });
        }
    }

    /**
     * Missing room, user name or device ID ends the screen at once. The views are still
     * initialised from the intent first. Only the "lanlerio.act.action.Dial" action marks this side
     * as the caller.
     */
    private void initConfig() {
        VideoUtils.init(getContext());
        // Cleared here so that the first later disconnect is not skipped.
        quitting = false;
        Intent intent = mView.getIntent();
        roomId = intent.getStringExtra("lanlerio.io.RoomId");
        userName = intent.getStringExtra("lanlerio.io.UserName");
        deviceId = intent.getStringExtra("lanlerio.io.DeviceId");
        deviceDid = intent.getStringExtra("lanlerio.io.did");

        /*设置初始化变量*/
        mView.initViews(intent);

        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(deviceId)) {
            LogHelper.error("VideoChatActivity参数异常 roomID=" + roomId + "  userName=" + userName + "  userID= " + deviceId);
            finish();
            return;
        }

        String action = intent.getAction();
        if ("lanlerio.act.action.Dial".equals(action)) {
            isDial = true;
        }
        //对方拒绝后退出
        registerSubscription(EventBus.getInstance().ofType(SimpleEvent.class)
                .subscribe(new AbstractResponseAction<SimpleEvent>() {
                    @Override
                    public void accept(SimpleEvent simpleEvent) {
                        showToastAndExitDelay(getString(R.string.act_video_chat_txt_reject));
                    }
                }));
    }

    /**
     * 设置事件监听
     */
    private void initEventListener() {
        // Maps engine events onto this presenter. A remote publish triggers a subscription, joins
        // and leaves adjust userCount, and a room disconnect goes through intendToLeave.
        eventsListener = new RongRTCEventsListener() {
            /**
             * 接收消息的事件
             * @param message 收到的消息
             */
            @Override

            public void onReceiveMessage(Message message) {
                LogHelper.info("VideoChat--->> onReceiveMessage");
            }

            /**
             * 第一帧视频图像显示回调
             * @param userId 发布视频流的用户id
             * @param streamId 视频流id
             */
            @Override
            public void onFirstFrameDraw(String userId, String streamId) {
                LogHelper.info("RongRTCEventsListener--->onFirstFrameDraw()");
            }

            @Override
            public void onVideoTrackAdd(String localStreamId, String extra) {
                LogHelper.info("RongRTCEventsListener--->onVideoTrackAdd()");
            }

            /**
             * 收到远端用户发布的音视频资源
             *
             * @param rongRTCRemoteUser
             * @param rtcAVInputStreams
             */
            @Override
            //对方发布资源后，自己才订阅
            public void onRemoteUserPublishResource(RongRTCRemoteUser rongRTCRemoteUser, List<RongRTCAVInputStream> rtcAVInputStreams) {
                // Operation controls are enabled once the remote side publishes. Every publish is
                // subscribed, but remoteUser keeps only the first publisher.
                mView.enableToOperate();
                subscribe(rongRTCRemoteUser);
                if (remoteUser == null) {
                    remoteUser = rongRTCRemoteUser;
                }
            }

            /**
             * 对方停止发布资源
             *
             * @param rongRTCRemoteUser
             * @param rtcAVInputStreams
             */
            @Override
            public void onRemoteUserUnPublishResource(RongRTCRemoteUser rongRTCRemoteUser, List<RongRTCAVInputStream> rtcAVInputStreams) {
                LogHelper.info("VideoChat Listener ——>>>对方停止发布资源");
            }

            /**
             * 远端摄像头开关状态通知
             *
             * @param rongRTCRemoteUser 远端用户
             * @param stream            音视频输入信息
             * @param isEnable          是否打开
             */
            @Override
            public void onRemoteUserVideoStreamEnabled(RongRTCRemoteUser rongRTCRemoteUser, RongRTCAVInputStream stream, boolean isEnable) {
                // Each camera toggle builds a fresh view, and isEnable decides whether the
                // replaced entry shows video. The user's extra string is passed as the display
                // name until getUserInfo relabels the user.
                if (rongRTCRemoteUser != null) {
                    String userId = rongRTCRemoteUser.getUserId();
                    stream.setRongRTCVideoView(getNewVideoView(userId, rongRTCRemoteUser.getExtra(), isEnable));
                }
            }

            @Override
            public void onRemoteUserAudioStreamMute(
                    RongRTCRemoteUser rongRTCRemoteUser,
                    RongRTCAVInputStream rongRTCAVInputStream, boolean b) {
            }

            /**
             * 远端用户加入
             *
             * @param rongRTCRemoteUser 对方用户
             */
            @Override
            public void onUserJoined(RongRTCRemoteUser rongRTCRemoteUser) {
                String uid = rongRTCRemoteUser.getUserId();
                // Only counts the user here; subscription happens when that user publishes.
                userJoinRoom(uid);
            }

            /**
             * 远端用户退出
             *
             * @param rongRTCRemoteUser
             */
            @Override
            public void onUserLeft(RongRTCRemoteUser rongRTCRemoteUser) {
                LogHelper.info("有人退房！");
                String uid = rongRTCRemoteUser.getUserId();
                userExitRoom(uid);
            }

            /**
             * 从房间断开回调
             */
            @Override
            public void onLeaveRoom() {
                LogHelper.info("退房成功！");
                // A reported disconnect from the room ends the screen through intendToLeave, which
                // may hold off while a count report is in flight.
                intendToLeave();
            }

            /**
             * 对方下线
             * @param user 离线用户
             */
            @Override
            public void onUserOffline(RongRTCRemoteUser user) {
                LogHelper.info("对方已断线");
                String uid = user.getUserId();
                // Handled the same way as onUserLeft.
                userExitRoom(uid);
            }
        };


        statusReportListener = new RongRTCStatusReportListener() {
            @Override
            public void onAudioInputLevel(String s) {
                LogHelper.info("音频输入信息：s=" + s);
            }

            @Override
            public void onConnectionStats(StatusReport statusReport) {
            }

            @Override
            public void onAudioReceivedLevel(HashMap<String, String> stringStringHashMap) {
                if (stringStringHashMap != null) {
                    // Each value is parsed as an int level and passed to audioLevel with its user
                    // id.
                    for (String uid : stringStringHashMap.keySet()) {
                        String level = stringStringHashMap.get(uid);
                        audioLevel(Integer.parseInt(level), uid);//音量为level
                    }
                }
            }
        };
    }

    private void audioLevel(int level, String uid) {
    }

    private boolean roomNumReporting;
    private boolean roomNumReported;

    /**
     * 开始上报房间人数
     */
    private void notifyServerRoomNum(int roomNum) {
        // Posts the signed "ry_upDidRoomCountInfo" request. roomNumReporting stays true until one
        // of the three callbacks runs, which makes intendToLeave wait for a joined user.
        // roomNumReported is set right after posting, not on success, so disconnect reports again
        // even if this attempt failed.
        LogHelper.info("开始上报房间人数、、");

        roomNumReporting = true;
        AQSHApplication mApplication = mView.getApp();

        Device device = mApplication.getCurrentDevice();
        HashMap<String, Object> params = new HashMap<>();
        // Device fields come from the application's current device, not from deviceDid.
        params.put("did", mView.getApp().getCurrentDevice().did);
        params.put("type", "0");
        params.put("room_num", roomId);//房间号
        params.put("count", roomNum);//房间人数
        params.put("role_name", device.role);
        params.put("language", ApiClient.getLanguage());
        params.put("login_name", mApplication.getCurrentUser().loginname);
        params.put("timestamppp", System.currentTimeMillis());

        LogHelper.info("上报房间人数信息 " + params);

        ApiRequest.newBuilder()
                .setApiName("ry_upDidRoomCountInfo")
                .setParams(params)
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String message) {
                        roomNumReporting = false;
                        LogHelper.info("上报房间人数错误 code=" + code + message);
                    }
                })
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String message) {
                        roomNumReporting = false;
                        LogHelper.info("上报房间人数失败 " + message);
                    }
                })
                .setSuccessCallback(new SuccessCallback() {
                    @Override
                    public void onSuccess(String s) {
                        roomNumReporting = false;
                        LogHelper.info("上报房间人数成功 " + s);
                    }
                })
                .build()
                .postBySign();
        roomNumReported = true;
    }

    /**
     * 进房后发布资源
     */
    private void publishDefaultStream() {
        // Needs the local user stored in the join callback; without it nothing is published.
        if (localUser != null) {
            localUser.publishDefaultAVStream(new RongRTCResultUICallBack() {   //发布一个默认的音视频流
                @Override
                public void onUiSuccess() {
                    LogHelper.info("videoChat-->发布资源成功");
                }

                @Override
                public void onUiFailed(RTCErrorCode code) {
                    LogHelper.info("videoChat-->发布资源失败");
                }
            });
        }
    }

    private void setRoomInfo() {
        if (null != room) {
            UserInfo userInfo = new UserInfo(deviceId, userName);
            String info = userInfo.getJson();
            //用户信息键值对形式存储
            room.setRoomAttributeValue(info, getUserID(), null, new RongRTCResultCallBack() {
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

    /**
     * 60 秒后检查是否有人应答
     */
    private void setTimerCheckAnswer() {
        // Once the screen is destroyed, no new answer check is started.
        if (destroyed) {
            return;
        }

        noAnswerTip = getString(R.string.video_chat_txt_no_answer);
        // The check is started on every successful join, whether this side is calling or
        // answering.
        registerSubscription(Observable.just(1).delay(60, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        checkCommunicating();
                    }
                }));
    }

    /**
     * 在规定的时间间隔内，判断进房是否失败，失败，退出
     */
    private void setTimerCheckConnectingSuccess() {
        // Started right after the join request. If the join success callback has not arrived
        // within 10 s, the screen exits with the connect-fail text. Join failures already exit on
        // their own; if that happened, the quitting flag turns this second attempt into a no-op.
        registerSubscription(Observable.just(1).delay(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<Integer>() {
                    @Override
                    public void accept(Integer integer) {
                        if (!joined) {
                            showToastAndExitDelay(getString(R.string.video_chat_connecting_fail));
                        }
                    }
                }));

    }

    private void showToastAndExitDelay(String tips) {
        // Despite the name, the exit starts at once. The message is shown and disconnect is
        // called, and the delay comes from the 1.5 s wait in finish.
        if (!destroyed) {
            mView.showMsg(tips);
            disconnect();
        }
    }

    /**
     * 订阅对方发布的流
     *
     * @param remoteUser
     */
    private void subscribe(RongRTCRemoteUser remoteUser) {
        // Subscribes to every stream the remote user currently lists. On success, the last VIDEO
        // stream found gets a new render view. If streams exist but none is video, an entry
        // without video is added, and an empty list creates no view. The display name is then
        // looked up, and a failed subscription leaves through intendToLeave.
        remoteUser.subscribeAvStream(remoteUser.getRemoteAVStreams(), new RongRTCResultUICallBack() {
            @Override
            public void onUiSuccess() {
                LogHelper.info("订阅资源成功");

                String uid = remoteUser.getUserId();
                if (remoteUser.getRemoteAVStreams().size() > 0) {

                    RongRTCAVInputStream videoInputStream = null;
                    //查找视频流
                    for (RongRTCAVInputStream stream : remoteUser.getRemoteAVStreams()) {
                        // A later VIDEO stream overwrites an earlier one, so the last match in the
                        // list wins.
                        if (stream.getMediaType() == MediaType.VIDEO) {
                            videoInputStream = stream;
                        }
                    }
                    //创建远端显示窗口
                    if (videoInputStream != null) {
                        videoInputStream.setRongRTCVideoView(getNewVideoView(uid, remoteUser.getExtra(), true));
                    } else {
                        getNewVideoView(uid, remoteUser.getExtra(), false);
                    }
                }
                //获取用户信息
                getUserInfo(uid);
            }

            @Override
            public void onUiFailed(RTCErrorCode rtcErrorCode) {
                LogHelper.error("订阅资源失败");
                intendToLeave();
            }
        });
    }

    /**
     * 统计房间内已有用户并订阅其音视频流
     *
     * @param room
     */
    private void subscribeAll(RongRTCRoom room) {

        // Counts and subscribes each user already in the room when the join succeeds, so a callee
        // joining an occupied room sets peerJoined here. countRoomNum then reports, and a null
        // room goes straight to that report.
        if (room != null) {
            Map<String, RongRTCRemoteUser> map = room.getRemoteUsers();
            Collection<RongRTCRemoteUser> userCollection = map.values();
            //遍历用户集合
            for (RongRTCRemoteUser user : userCollection) {
                userJoinRoom(user.getUserId());//累计进房人数
                subscribe(user);
            }
        }
        countRoomNum();
    }

    private void userExitRoom(String useId) {
        LogHelper.info("用户离开房间 onUserLeft()---> userid=" + useId);

        // The view is removed even for this side's own id, but only other ids lower the count.
        // Example: with userCount 1, the peer leaving gives 0, and the complete tip is shown
        // before hanging up.
        getRenderViewManager().removeVideoView(useId);
        if (!getUserID().equals(useId)) {
            userCount--;
        }
        if (userCount <= 0) {
            //房间无人
            showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
        }
    }

    private void userJoinRoom(String userId) {
        // Only the first counted remote user takes the branch below: a caller stops its ringing
        // and the view starts the call timer. Later users only raise the count.
        if (!getUserID().equals(userId)) {
            userCount++;
        }
        if (userCount >= 1 && !peerJoined) {
            peerJoined = true;
            if (isDial) {
                MediaUtils.getInstance().stopAll();
            }
            mView.startCountTime();
        }
    }

    public void findBabyInfo() {
        LogHelper.info(" 获取宝贝资料，为了或宝贝的头像信息");
        // The mapped User is not used; the DAO lookup is by the current device's did and runs on
        // an io thread. The result is applied to the view manager on the main thread.
        registerSubscription("loadBabyInfo", Observable.just(mView.getApp().getCurrentUser())
                .map(new Func1<User, BabyInfo>() {
                    @Override
                    public BabyInfo call(User user) {
                        BabyInfoDao babyDao = new BabyInfoDao();
                        return babyDao.findInfoByDid(mView.getApp().getCurrentDevice().did);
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
                }));
    }

    public void findFamilyNumber() {
        // Fetches the family members for the current user and deviceDid and passes the response's
        // data list to the view manager; errors are only logged.
        registerSubscription("findDeviceFamilyInfo",
                ApiClient.getFamilyMembers(mView.getApp().getCurrentUser().getUserId(), deviceDid, "KHDIW")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<FamilyMemberResponse>() {
                                       @Override
                                       public void accept(FamilyMemberResponse familyMemberResponse) {
                                           getRenderViewManager().setFamilyMembers(familyMemberResponse.data);
                                       }
                                   }
                                , new AbstractResponseAction<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) {
                                        LogHelper.info(throwable.toString());
                                    }
                                }));
    }

    @Override
    public void overTime() {

    }


    @Override
    public void getSignStr() {

    }

    public void resetState() {
    }

    @Override
    public void intendToLeave() {
        // With a completed join and a count report in flight, the call returns without hanging up.
        // In every other case disconnect runs.
        if (joined) {
            //已经加入房间，且没有正在上报房间的人数
            if (!roomNumReporting) {
                disconnect();
            }
        } else {
            disconnect();
        }
    }

    @Override
    public void joinRoom() {
        // The capture config is set before the join request. Non-isRyTwo devices get the 240P_15f
        // profile and OPUS, plus the same hardware codec settings when
        // SystemUtils.isForceLowDecodeConfig is true. isRyTwo devices always get hardware codecs,
        // the 240P_10f_1 profile, no tiny stream, PCMU, and a rate range of 100 to 300.
        Device mDevice = mView.getApp().getDeviceByDid(deviceDid);
        //Rong2特殊设备特殊处理
        RongRTCConfig.Builder builder = RongRTCConfig.Builder.create();
        if (!DeviceStatusUtils.isRyTwo(mDevice)) {
            builder.videoProfile(RongRTCConfig.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_240P_15f);
            builder.setAudioCodec(RongRTCConfig.AudioCodecType.OPUS);
            if (SystemUtils.isForceLowDecodeConfig()) {
                builder.enableHardwareEncoder(true);
                builder.enableHardwareDecoder(true);
                builder.enableEncoderTexture(false);
                builder.setEncoderProfileType(1);
                builder.setEncoderProfileLevel(16);
                RTCDevice.getInstance().setBlacklistDeviceForOpenSLESUsage(false);
            }
            RongRTCCapture.getInstance().setRTCConfig(builder.build());
        } else {
            builder.enableHardwareEncoder(true);
            builder.enableHardwareDecoder(true);
            builder.enableEncoderTexture(false);
            builder.setEncoderProfileType(1);
            builder.setEncoderProfileLevel(16);
            builder.videoProfile(RongRTCConfig.RongRTCVideoProfile.RONGRTC_VIDEO_PROFILE_240P_10f_1);
            builder.enableTinyStream(false);
            builder.setAudioCodec(RongRTCConfig.AudioCodecType.PCMU);
            builder.setMaxRate(300);
            builder.setMinRate(100);
            RongRTCCapture.getInstance().setRTCConfig(builder.build());
        }

        if (!isDial) {
            // A callee hides the baby info from the start; a caller keeps it until getNewVideoView
            // hides it when a remote view appears.
            getRenderViewManager().hideBabyInfo();
        }
        userCount = 0; //房间人数标记

        LogHelper.info("进房请求发起时间：" + DateUtils2.formatMillisToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString());
        LogHelper.info("进房指令发送、、、、");
        String roomName = VideoUtils.roomNameFilterRule(roomId);
        RongRTCEngine.getInstance().joinRoom(roomName, new JoinRoomUICallBack() {
            @Override
            protected void onUiSuccess(RongRTCRoom rongRTCRoom) {
                // These three come first: publishDefaultStream needs localUser, setRoomInfo and
                // getUserInfo need room, and countRoomNum and dealWithAction need joined.
                room = rongRTCRoom;
                localUser = rongRTCRoom.getLocalUser();
                joined = true;

                if (isDial) {
                    // Ringing lasts until userJoinRoom or finish stops all sounds.
                    MediaUtils.getInstance().playCallSound();
                }

                LogHelper.print("进房成功：");
                //创建"我"的显示窗口
                createLocalView();
                setTimerCheckAnswer();
                // Users already present are handled by subscribeAll just below; the listener
                // covers events after registration.
                rongRTCRoom.registerEventsListener(eventsListener);
                rongRTCRoom.registerStatusReportListener(statusReportListener);
                /*订阅其余用户流*/
                subscribeAll(rongRTCRoom);
                dealWithAction();
                publishDefaultStream();
                setRoomInfo();
                getUserInfo(deviceId);//获取本机用户信息
                RongRTCCapture.getInstance().setEnableSpeakerphone(true);//默认打开扬声器
            }

            @Override
            protected void onUiFailed(RTCErrorCode rtcErrorCode) {
                // Every branch clears joined and exits. Only the network-unavailable case also
                // clears the cached token for deviceDid, and the signal-server case shows a
                // literal text instead of a string resource.
                switch (rtcErrorCode) {
                    case RongRTCCodeNetworkUnavailabel:
                        VideoConfig.getInstance().clearToken(deviceDid);
                        joined = false;
                        showToastAndExitDelay(getString(R.string.video_chat_txt_connect_exception));
                        LogHelper.info("网络已断开！状态码：" + rtcErrorCode.getValue() + "msg=" + rtcErrorCode.gerReason());
                        break;

                    case RongRTCCodeSignalServerNotConnect:
                        joined = false;
                        showToastAndExitDelay("网络已断开！");
                        LogHelper.info("网络已断开！状态码：" + rtcErrorCode.getValue() + "msg=" + rtcErrorCode.gerReason());
                        break;

                    default:
                        joined = false;
                        LogHelper.info("网络已断开！状态码：" + rtcErrorCode.getValue() + "msg=" + rtcErrorCode.gerReason());
                        showToastAndExitDelay(getString(R.string.video_chat_txt_connect_exception));
                }
            }
        });
        setTimerCheckConnectingSuccess();
    }

    @Override
    public void onCameraClose(boolean isCameraOn) {
        // The argument goes to muteLocalVideo unchanged. True mutes local video and marks the own
        // entry's camera closed; false unmutes it and reopens the entry.
        RongRTCCapture.getInstance().muteLocalVideo(isCameraOn);
        if (isCameraOn) {
            getRenderViewManager().closeCamera(getUserID());
        } else {
            getRenderViewManager().openCamera(getUserID());
        }
    }

    @Override
    public void onCameraSwitch() {
    }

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
        super.onDestroy();
        //销毁界面
        destroyed = true;
    }

    @Override
    public boolean onHandsFree(boolean isHandFree) {
        // An exception from the speakerphone call is printed, and the requested state is still
        // returned.
        try {
            LogHelper.info("免提动作：" + (isHandFree ? "开启" : "关闭"));
            RongRTCCapture.getInstance().setEnableSpeakerphone(isHandFree);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isHandFree;
    }

    @Override
    public void onPause() {
        super.onPause();
        //暂停预览
        RongRTCCapture.getInstance().stopCameraCapture();
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始预览
        RongRTCCapture.getInstance().startCameraCapture();
    }

    @Override
    public boolean onToggleMic(boolean isMute) {
        LogHelper.info("静音状态：" + isMute);
        // Returns the requested mute state, with no check that the call succeeded.
        RongRTCCapture.getInstance().muteMicrophone(isMute);
        return isMute;
    }

    public void unsubscribeAudio() {
        // Collects the AUDIO streams of the remembered remoteUser and unsubscribes only those,
        // leaving video subscribed. If there is no remote user, no streams or no audio, nothing
        // happens.
        if (remoteUser != null) {
            List<RongRTCAVInputStream> audioInputStreams = new ArrayList<>();
            List<RongRTCAVInputStream> avInputStreams = remoteUser.getRemoteAVStreams();
            if (avInputStreams != null && avInputStreams.size() > 0) {
                for (int i = 0; i < avInputStreams.size(); i++) {
                    RongRTCAVInputStream stream = avInputStreams.get(i);
                    if (stream.getMediaType() == MediaType.AUDIO) {
                        audioInputStreams.add(stream);
                    }
                }

                if (audioInputStreams.size() > 0) {
                    LogHelper.info("有音频流");
                    remoteUser.unSubscribeAVStream(audioInputStreams, new RongRTCResultUICallBack() {
                        @Override
                        public void onUiSuccess() {
                            LogHelper.info("取消订阅资源成功");
                        }

                        @Override
                        public void onUiFailed(RTCErrorCode rtcErrorCode) {
                            LogHelper.info("取消订阅资源失败" + rtcErrorCode.toString());
                        }
                    });
                }
            }
        }
    }

    public void subscribeAudio() {
        // Counterpart of unsubscribeAudio: subscribes again to the same remote user's AUDIO
        // streams under the same empty-case rules.
        if (remoteUser != null) {
            List<RongRTCAVInputStream> audioInputStreams = new ArrayList<>();
            List<RongRTCAVInputStream> avInputStreams = remoteUser.getRemoteAVStreams();
            if (avInputStreams != null && avInputStreams.size() > 0) {
                for (int i = 0; i < avInputStreams.size(); i++) {
                    RongRTCAVInputStream stream = avInputStreams.get(i);
                    if (stream.getMediaType() == MediaType.AUDIO) {
                        audioInputStreams.add(stream);
                    }
                }

                if (audioInputStreams.size() > 0) {
                    LogHelper.info("有音频流");
                    remoteUser.subscribeAvStream(audioInputStreams, new RongRTCResultUICallBack() {
                        @Override
                        public void onUiSuccess() {
                            LogHelper.info("订阅资源成功");
                        }

                        @Override
                        public void onUiFailed(RTCErrorCode rtcErrorCode) {
                            LogHelper.info("订阅资源成功");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void debugClick() {
    }
}
