/*
 * Runs a group video call room: onCreate reads the room id, user name and device did from the
 * launching intent, marks the app as in a call and loads the device's family members into the
 * view's GroupVideoManager. Member count changes are reported to the server; an empty room starts
 * a 60-second countdown that shows a message and leaves one second later. Leaving goes through
 * disconnect, which runs once, leaves the channel and calls finish, which clears the in-call flag,
 * plays the end sound and closes the activity 1.5 seconds later.
 */
package com.lanlerio.jccall.videochat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.VideoRoomCheckService;
import com.lanlerio.im.base.IVideoGroupChatAction;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.im.utils.VideoUtils;
import com.lanlerio.jccall.view.VideoChatView2;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.jcutils.GroupVideoManager;
import com.lanlerio.securitysdk.response.FamilyMemberResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.request.ApiRequest;
import app.rx.action.EmptyErrorAction;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 视频通话
 */
public class VideoRoomPresenter2 extends BaseAction<VideoChatView2> implements IVideoGroupChatAction {

    // 房间号
    private String roomId;
    /**
     * Read from the intent in initConfig; a missing room id or user name closes the screen at
     * once.
     */
    private String userName;
 private String deviceDid;
    /**
     * Checked by setTimerCheckAnswer and again by its delayed check; set to false in onDestroy.
     */
    private boolean active;

    // 断线
    private boolean disconnected;
    /**
     * Fetched lazily from the view by getRenderViewManager.
     */
    private GroupVideoManager renderViewManager;
    /**
     * Main-looper handler for work that starts on the exit Timer's background thread; finish nulls
     * it, after which showToastAndExitDelay does nothing.
     */
    private Handler mainHandler;
    private Timer exitTimer;
    private final int timeoutMillis = 60 * 1000;
    /**
     * The last count received; new counts are compared with it to decide whether to report.
     */
    private int roomMemberCount = 0;

    public VideoRoomPresenter2(VideoChatView2 baseView) {
        super(baseView);
    }

    private GroupVideoManager getRenderViewManager() {
        if (renderViewManager == null) {
            renderViewManager = mView.getRenderViewManager();
        }
        return renderViewManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initConfig();
        // 加载家庭成员
        findFamilyNumber();
    }

    @Override
    public void joinRoom() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void notifyServer(String userName) {

    }

    public void onRoomMemberCountChanged(int count) {
        LogHelper.info("房间人数：" + count);
        //人数变化需要上报
        if (roomMemberCount != count) {
            // Reports count plus one only when the count differs from the last one, e.g. last 2
            // and now 3 reports 4, while a repeated 3 reports nothing.
            notifyServerRoomNum(count + 1);
        }
        // Stored before startExitCountdown runs, because that method only acts when this field is
        // 0.
        roomMemberCount = count;
        // Any member present cancels a pending exit; an empty room starts a fresh countdown.
        if (exitTimer != null && count > 0) {
            exitTimer.cancel();
        } else if (count == 0) {
            startExitCountdown();
        }
    }

    @Override
    public void registeredPhoneStateListener() {

    }


    @Override
    public boolean onToggleMic(boolean off) {
        // Toggles audio upload whatever the argument is, and returns the argument unchanged as the
        // new state.
        CallHelper.toggleAudioUpload();
        return off;
    }

    @Override
    public boolean onHandsFree(boolean handsFree) {
        try {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (handsFree) {
                // Both branches put the audio manager in call mode; only the speakerphone flag
                // differs.
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
            }
            // Exceptions from the audio manager or CallHelper are printed, and the requested state
            // is still returned.
            CallHelper.setSpeakerphone(handsFree, getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return handsFree;
    }

    @Override
    public boolean onCameraClose(boolean camera) {
        // As with the mic, the upload is toggled and the caller's value is echoed back.
        CallHelper.toggleVideoUpload();
        return camera;
    }

    @Override
    public void intendToLeave() {
        disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }


    private void checkCommunicating() {
        // After the 60-second wait, an unconnected call shows the no-answer text and leaves 2
        // seconds later; a connected one only changes the waiting text.
        if (!mView.isConnected()) {
            mView.showMsg(noAnswerText);
            registerSubscription(Observable.just(1).delay(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer integer) {
                    disconnect();
                }
            }, new EmptyErrorAction()));
        } else {
            // 如果通话中，更改提示语
            mView.getWaitingTips().setText(R.string.act_video_chat_txt_connected);
        }
    }

    /**
     * 挂断指令发送
     */
    private void disconnect() {
        // The flag lets disconnect run once, although the no-answer check, the exit countdown and
        // intendToLeave can each call it.
        if (!disconnected) {
            disconnected = true;
            notifyServerRoomNum(roomMemberCount);
            LogHelper.info("离开房间指令发出");
            CallHelper.leaveChannel();
            finish();
        }
    }

    private void finish() {
        LogHelper.info("准备关闭界面");
        // 标记我们要要释放了
        VideoConfig.getInstance().setOnTalking(false, "");
        // Notification 1001 is only cancelled when notifications are enabled for the app.
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            NotificationManager manager = (NotificationManager) mView.getBaseActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null)
                manager.cancel(1001);
        }

        // 关闭所有音乐
        LogHelper.info("关闭所有声音");
        MediaUtils.getInstance().stopAll();
        // 播放结束声音
        LogHelper.info("播放结束通话声音");
        MediaUtils.getInstance().playingFinishSound();
        // The 1500 ms delay leaves time for the end sound before the activity is finished.
        registerSubscription(Observable.just(1).delay(1500, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // With notifications disabled, the room check service is started with the resume
                // action so its polling continues.
                if (!PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
                    LogHelper.info("通知开关关闭，通知轮询线程继续轮询");
                    Intent intent = new Intent(mView.getBaseActivity(), VideoRoomCheckService.class);
                    intent.setAction("action.room.check.resume");
                    mView.getBaseActivity().startService(intent);
                }

                // Removing pending callbacks drops a queued message or delayed disconnect from the
                // exit countdown.
                if (mainHandler != null) {
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler = null;
                }
                LogHelper.info("关闭连天聊天界面");
                ((Activity) mView).finish();
            }
        }, new EmptyErrorAction()));
    }

    private Context getContext() {
        return mView.getContext();
    }

    private String getString(int res) {
        return getContext().getString(res);
    }

    /**
     * 上报当前的人数
     */
    private void notifyServerRoomNum(int count) {
        AQSHApplication aqshApp = mView.getApp();
        Device currentDevice = aqshApp.getDeviceByDidOrCurrent(deviceDid);
        HashMap<String, Object> map = new HashMap<>();
        // Reported for the call's device, or the current device when it is not found. Both reads
        // require a non-null device and user.
        map.put("did", currentDevice.did);
        map.put("type", "1");
        map.put("room_num", roomId);
        map.put("count", count);
        // 上报角色
        map.put("role_name", currentDevice.role);
        map.put("language", ApiClient.getLanguage());
        map.put("login_name", aqshApp.getCurrentUser().loginname);
        // 上报时间戳
        map.put("timestamppp", System.currentTimeMillis());
        LogHelper.info("上报房间人数群聊" + map);

        // The map is posted signed under ry_upDidRoomCountInfo; the error, failure and success
        // callbacks only log, so a failed report is not retried.
        ApiRequest.newBuilder().setApiName("ry_upDidRoomCountInfo").setParams(map).setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                LogHelper.info("上报房间人数错误" + " code=" + code + msg);
            }
        }).setFailureCallback(new FailureCallback() {
            @Override
            public void onFailure(String failure) {
                LogHelper.info("上报房间人数失败" + " " + failure);
            }
        }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(String success) {
                LogHelper.info("上报房间人数成功" + " " + success);
            }
        }).build().postBySign();
    }

    private void showToastAndExitDelay(final String s) {
        // Timer tasks run off the main thread, so the message and the delayed disconnect are
        // posted to the main-looper handler; once finish has nulled it, nothing happens.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mView.showMsg(s);
                }
            });
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                }
            }, 1000);

        }
    }

    private void startExitCountdown() {
        // Only an empty room starts a countdown; the old timer is replaced because a cancelled
        // java.util.Timer cannot schedule again.
        if (roomMemberCount == 0) {
            if (exitTimer != null) {
                exitTimer.cancel();
            }
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    showToastAndExitDelay(getString(R.string.act_video_chat_complete_tips));
                }
            }, timeoutMillis);
        }
    }

    private void initConfig() {
        // 初始化音频管理者
        VideoUtils.init(getContext());
        // 初始化变量
        disconnected = false;
        exitTimer = new Timer();
        mainHandler = new Handler(Looper.getMainLooper());
        roomMemberCount = 0;
        Intent intent = mView.getIntent();
        roomId = intent.getStringExtra("lanlerio.io.RoomId");
        userName = intent.getStringExtra("lanlerio.io.UserName");
        deviceDid = intent.getStringExtra("lanlerio.io.did");

        mView.initViews(intent);

        // The views are initialised before this check, so they are set up even when bad extras
        // close the screen; returning here leaves the in-call flag unset.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userName)) {
            LogHelper.error("参数异常 roomID=" + roomId + "  mUserName=" + userName);
            mView.showMsg("参数异常 roomID=" + roomId + "  mUserName=" + userName);
            finish();
            return;
        }
        // 标记通话中
        VideoConfig.getInstance().setOnTalking(true, roomId);
    }


    private String noAnswerText;

    public void setTimerCheckAnswer() {
        // Nothing is scheduled while active is true.
        if (active) {
            return;
        }

        // 60 秒后判断是否应答
        noAnswerText = getString(R.string.video_chat_txt_no_answer);
        // The check runs on the main thread 60 s later and tests active again before checking the
        // connection.
        registerSubscription(Observable.just(1).delay(60, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                if (!active) {
                    checkCommunicating();
                }

            }
        }, new EmptyErrorAction()));

    }

    public void findFamilyNumber() {

        long userId = mView.getApp().getCurrentUser().userId;
        // Fetches family members for the current user and this device; the response data goes to
        // the GroupVideoManager, and errors are only logged.
        registerSubscription("findDeviceFamilyInfo", ApiClient.getFamilyMembers(userId, deviceDid, "KHDIW").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FamilyMemberResponse>() {
            @Override
            public void call(FamilyMemberResponse familyMemberResponse) {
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
