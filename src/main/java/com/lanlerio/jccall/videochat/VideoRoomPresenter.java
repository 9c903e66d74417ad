/*
 * Runs the in-call video room screen. onCreate subscribes to SimpleEvent on the bus, which leaves
 * the channel and exits with the reject message. initConfig then reads roomId, userName and did
 * from the intent, marks the call as talking and cancels notification 1001, and findBabyInfo hands
 * the baby info to the render view manager. setTimerCheckAnswer arms a 60-second check that sets
 * noAnswer and exitMessage if the view is still unconnected, and intendToLeave picks its exit
 * message from them. disconnect guards finish with the disconnected flag, and finish clears the
 * talking state, stops all sound, plays the finish sound and closes the activity 1.5 seconds
 * later.
 */
package com.lanlerio.jccall.videochat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.PermissionUtils2;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.base.IVideoViewManager;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.jccall.view.CallView;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.ErrorCallback;
import app.net.callback.FailureCallback;
import app.net.callback.SuccessCallback;
import app.event.device.SimpleEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VideoRoomPresenter extends BaseAction<CallView> {

    private String roomId;
    private String userName;
    private String did;
    /**
     * Set once by disconnect, so a reject event and a user leave together still run finish only
     * once.
     */
    private boolean disconnected;
    /**
     * Set in onDestroy; it stops showToastAndExitDelay and setTimerCheckAnswer from acting on a
     * destroyed screen.
     */
    private boolean destroyed;
    /**
     * Set only by the 60-second check when the view is not connected; intendToLeave reads it.
     */
    private boolean noAnswer;//是否无应答
    /**
     * Filled together with noAnswer and shown by intendToLeave on the no-answer path.
     */
    private String exitMessage = "";
    /**
     * Fetched lazily from the view on first use by getRenderViewManager.
     */
    private IVideoViewManager renderViewManager;

    public VideoRoomPresenter(CallView callView) {
        super(callView);
    }

    private void cancelNotification() {
        // Cancels notification 1001 only when notifications are enabled and the manager is
        // available.
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            LogHelper.info("取消视频通知");
            NotificationManager manager = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) return;
            manager.cancel(1001);
        }
    }

    private void disconnect() {
        LogHelper.info("开始断开连接、、、、、、");
        if (!disconnected) {
            disconnected = true;
            finish();
        }
    }

    private void finish() {
        LogHelper.info("准备关闭界面");
        // The talking state is cleared with an empty room id.
        VideoConfig.getInstance().setOnTalking(false, "");
        // 取消通知
        if (PermissionUtils2.areNotificationsEnabled(mView.getContext())) {
            NotificationManager manager = (NotificationManager) mView.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(1001);
            }
        }
        LogHelper.info("关闭所有的声音");
        MediaUtils.getInstance().stopAll();
        LogHelper.info("播放结束音");
        MediaUtils.getInstance().playingFinishSound();
        // The activity closes 1500 ms after the finish sound starts; mView is cast to Activity to
        // close it.
        registerSubscription(Observable.just(1).delay(1500, TimeUnit.MILLISECONDS).
                subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        LogHelper.info("关闭界面");
                        ((Activity) mView).finish();
                    }
                }, new EmptyErrorAction()));
    }

    // 查找宝贝列表中对应的宝贝信息
    private BabyInfo getBabyInf(List<FindBabyInfoResponse.BabyInfo> list, Device currentDevice) {
        BabyInfo info = null;
        // Same rule as elsewhere: null on a null or empty list or a device without a did, and
        // otherwise the first matching entry.
        if (list != null && list.size() > 0 && currentDevice != null && !TextUtils.isEmpty(currentDevice.did)) {
            for (FindBabyInfoResponse.BabyInfo share : list) {
                if (share != null && currentDevice.did.equals(share.did)) {
                    info = share.parseBabyInfo();
                    break;
                }
            }
        }
        return info;
    }

    private IVideoViewManager getRenderViewManager() {
        if (renderViewManager == null) {
            renderViewManager = mView.getRenderViewManager();
        }
        return renderViewManager;
    }

    // 获取内容
    private String getString(int resId) {
        return mView.getContext().getString(resId);
    }

    // 初始化配置
    private void initConfig() {
        Intent intent = mView.getIntent();
        roomId = intent.getStringExtra("lanlerio.io.RoomId");
        userName = intent.getStringExtra("lanlerio.io.UserName");
        did = intent.getStringExtra("lanlerio.io.did");
        // A missing roomId or userName calls finish directly, without setting disconnected.
        if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userName)) {
            LogHelper.error("参数异常 roomID=" + roomId + "  userName=" + userName);
            finish();
        } else {
            // 更新状态
            VideoConfig.getInstance().setOnTalking(true, roomId);
            // 取消通知
            cancelNotification();
        }
    }

    /**
     * 根据提示文字，关闭界面
     *
     * @param tips
     */
    private void showToastAndExitDelay(String tips) {
        // After onDestroy neither the message is shown nor disconnect runs.
        if (!destroyed) {
            mView.showMsg(tips);
            disconnect();
        }
    }

    public void setRoomId(String roomId) {
        LogHelper.info("菊风视频通话通知服务器");
        // Replaces the roomId read from the intent; notifyServerRoomNum reports this value as
        // room_num.
        this.roomId = roomId;
    }

    /**
     * 查询宝贝的头像
     */
    public void findBabyInfo() {
        // With no did from the intent, no lookup happens and setBabyInfo is never called.
        if (TextUtils.isEmpty(did)) return;
        final Device device = AQSHApplication.getInstance().getDeviceByDid(did);
        if (device == null) {
            LogHelper.info("当前设备信息为空！");
            return;
        }
        registerSubscription("findFamilyNumber", ApiClient.getBabyInfo(device.didId, did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FindBabyInfoResponse>() {
                    @Override
                    public void call(FindBabyInfoResponse response) {
                        // The request and the match both use the device for did. On a
                        // throwable, setBabyInfo is not called.
                        Device currentDevice = device;
                        if (response != null && response.status == 1) {
                            LogHelper.info(" 获取宝贝资料成功");
                            BabyInfo babyInfo = getBabyInf(response.data, currentDevice);
                            // babyInfo is null when no entry matches, so the manager gets null
                            // both for no match and for a failed status.
                            getRenderViewManager().setBabyInfo(babyInfo, currentDevice);
                        } else {
                            LogHelper.info(" 获取宝贝资料失败");
                            getRenderViewManager().setBabyInfo(null, currentDevice);
                        }
                        LogHelper.info(" 获取宝贝资料完成");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogHelper.error("VideoChatAction 获取宝贝资料失败");
                    }
                }));
    }

    /**
     * 即将退出聊天界面
     */
    public void intendToLeave() {
        // The no-answer path is skipped after onDestroy, while the normal path shows its toast and
        // disconnects even then.
        if (noAnswer) {//定时器到60秒，未应答
            showToastAndExitDelay(exitMessage);
        } else {// 说明是正常点击
            mView.showShortToast(R.string.act_video_chat_complete_tips);
            disconnect();// 退出界面
        }
    }

    public void notifyServerRoomNum(int count) {
        LogHelper.info("开始上报房间人数、、");
        AQSHApplication app = mView.getApp();
        Device currentDevice = app.getDeviceByDidOrCurrent(did);
        Map<String, Object> params = new HashMap<>();
        // Reported for the call's device, or the current device when it is not found. A null
        // device or user throws here.
        params.put("did", currentDevice.did);
        params.put("type", "0");
        // Whatever setRoomId last stored, or the intent's room id if it was never called.
        params.put("room_num", roomId);
        params.put("count", count);
        params.put("role_name", currentDevice.role);
        params.put("language", ApiClient.getLanguage());
        params.put("login_name", app.getCurrentUser().loginname);
        // The timestamp is sent as a long here, not as a string.
        params.put("timestamppp", System.currentTimeMillis());
        LogHelper.info("上报房间人数信息 " + params);
        // All three callbacks only log; there is no retry and nothing is shown to the user.
        ApiRequest.newBuilder().setApiName("ry_upDidRoomCountInfo").setParams(params)
                .setErrorCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String message) {
                        LogHelper.info("上报房间人数错误 code=" + code + message);
                    }
                })
                .setFailureCallback(new FailureCallback() {
                    @Override
                    public void onFailure(String e) {
                        LogHelper.info("上报房间人数失败 " + e);
                    }
                }).setSuccessCallback(new SuccessCallback() {
            @Override
            public void onSuccess(String ret) {
                LogHelper.info("上报房间人数成功 " + ret);
            }
        }).build().postBySign();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any SimpleEvent triggers the exit, with no filter on its content, and it is subscribed
        // before initConfig runs.
        registerSubscription("RYRejectEvent", EventBus.getInstance().ofType(SimpleEvent.class)
                .subscribe(new Action1<SimpleEvent>() {
                    @Override
                    public void call(SimpleEvent simpleEvent) {
                        // 防止连续挂两次电话
                        if (!mView.getActivity().isFinishing()) {
                            CallHelper.leaveChannel();
                            showToastAndExitDelay(getString(R.string.act_video_chat_txt_reject));
                        }
                    }
                }, new EmptyErrorAction()));
        // 初始化配置
        initConfig();
        // Runs after initConfig because it needs the did read from the intent.
        findBabyInfo();//查找宝贝头像
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    public void setTimerCheckAnswer() {
        if (destroyed) return;
        // The 60-second delay is observed on the main thread, and isConnected is checked when it
        // fires; a connected call is left alone.
        registerSubscription("setTimerCheckAnswer", Observable.just(1).
                delay(60, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (!mView.isConnected()) {
                            noAnswer = true;
                            exitMessage = getString(R.string.video_chat_txt_no_answer);
                            mView.onHangUp();
                        }
                    }
                }, new ErrorHandlerAction()));
    }
}
