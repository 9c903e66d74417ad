/*
 * Drives the incoming-call answer screen for a watch device. onCreate reads the channel id and
 * device did from the view, marks the app as in a call, restarts the ringtone, starts vibration
 * and fills in the caller's name and avatar. onResume arms a 60-second timeout on the timer made
 * in onCreate, which hangs up an unanswered call, and also wakes the screen. handOff cancels the
 * timer and tells the view, rejectCall sends a hang-up command to the device, and onDestroy stops
 * sound, vibration and the timer.
 */
package com.lanlerio.jccall.videochat;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.dao.BabyInfoDao;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VibrateHelp;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.view.AnswerView;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.securitysdk.response.FindBabyInfoResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.event.device.DeviceEvent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CallAnswerPresenter extends BaseAction<AnswerView>{

    /**
     * Delay before an unanswered call is hung up automatically, in milliseconds (60 000).
     */
    private final int timeoutMillis = 60 * 1000;
    /**
     * Created in onCreate, used by the timeout scheduled in onResume, and cancelled by handOff and
     * onDestroy.
     */
    private Timer timeoutTimer;
    /**
     * Both ids are read from the view in initConfig, so they are only set once onCreate has run;
     * findBabyInfo and rejectCall return early while they are empty.
     */
    private String deviceDid;
    private Device device;
    private String channelId;

    public CallAnswerPresenter(AnswerView view) {
        super(view);
    }

    public void findBabyInfo() {
        LogHelper.info("菊风设备did:" + deviceDid);
        // Without a did there is no device to look up, so neither the name nor the avatar is
        // filled in.
        if (TextUtils.isEmpty(deviceDid)) return;
        LogHelper.info(" 获取宝贝资料，为了或宝贝的头像信息");
        device = AQSHApplication.getInstance().getDeviceByDid(deviceDid);

        if (device == null) {
            LogHelper.info("当前设备信息为空！");
            return;
        }

        mView.getTvName().setText(device.nickname);
        mView.getTvTips().setText(R.string.video_chat_answer_intvite_tip);
        // 加载本地
        BabyInfo info = new BabyInfoDao().findInfoByDid(deviceDid);
        // A locally stored avatar path wins and skips the network, and the path doubles as the
        // cache key; otherwise the baby list is fetched and the entry matching the device did
        // supplies the avatar.
        if (info != null && !TextUtils.isEmpty(info.local)) {
            ImageLoader.getInstance().newBuilder(mView.getContext()).load(info.local).cacheKey(info.local).placeholder(R.drawable.video_default_ic).error(R.drawable.video_default_ic).into(mView.getIvAvatar());
        } else {
            // The request runs on the io scheduler and its result is handled on the main thread,
            // where the view can be touched.
            registerSubscription("findBabyInfo", ApiClient.getBabyInfo(device.didId, deviceDid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FindBabyInfoResponse>() {
                @Override
                public void call(FindBabyInfoResponse babyInfoResponse) {

                    BabyInfo babyInfo;
                    // Only status 1 counts as success; a null response or any other status is just
                    // logged.
                    if (babyInfoResponse != null && babyInfoResponse.status == 1) {
                        LogHelper.info(" 获取宝贝资料成功");
                        babyInfo = getBabyInf(babyInfoResponse.data, device);
                        if (babyInfo != null) {
                            loadAvatar(babyInfo, device);
                        }
                    } else {
                        LogHelper.info(" 获取宝贝资料失败");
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

    /**
     * 挂断
     */

    public void handOff() {
        // A short 60 ms buzz confirms the hang-up.
        VibrateHelp.vSimple(mView.getBaseActivity(), 60);
        // Cancelling drops the pending timeout task so it cannot call handOff a second time.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        mView.onHandOff();
    }


    /**
     * 加载宝贝头像
     */
    private void loadAvatar(BabyInfo info, Device device) {
        String localUrl = null;

        // With no server path the URL stays null.
        if (info.path != null) {
            localUrl = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, info.path);
        }

        // The cache key is the baby info id followed by the upload time, e.g. id "b7" with
        // upload_time "3" gives "b73", so a new upload time yields a new cache entry.
        String saveName = info.getBabyInfoId() + (info.upload_time == null ? "" : info.upload_time);

        // The session cookie is sent as a header with the avatar download.
        ImageLoader.getInstance().newBuilder(mView.getContext()).load(localUrl).cacheKey(saveName).headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString())).placeholder(R.drawable.video_default_ic).error(R.drawable.video_default_ic).into(mView.getIvAvatar());
    }

    /**
     * 在列表中查找与设备did相符的宝贝信息
     */
    private BabyInfo getBabyInf(List<FindBabyInfoResponse.BabyInfo> babyInfo, Device device) {
        // Returns null for a null or empty list, a null device or an empty device did.
        if (babyInfo != null && babyInfo.size() > 0 && device != null && !TextUtils.isEmpty(device.did)) {
            for (FindBabyInfoResponse.BabyInfo info : babyInfo) {
                // The first entry whose did equals the device did wins; later duplicates are
                // ignored.
                if (info != null && device.did.equals(info.did)) {
                    return info.parseBabyInfo();
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        timeoutTimer = new Timer();
        initConfig();

        // Any ringtone already playing is stopped before the call ringtone starts.
        MediaUtils.getInstance().stopPlayingRingtones();
        MediaUtils.getInstance().playingRingtones();
        findBabyInfo();
        // 开始振动
        long[] patter = new long[]{1000, 500, 1000, 500};
        // The vibration started here runs until VibrateHelp.stop() in onDestroy.
        VibrateHelp.vComplicated(mView.getContext(), patter, 0);
    }

    private void initConfig() {
        channelId = mView.getChannelId();
        deviceDid = mView.getDeviceDid();
        // Marks the app as in a call on this channel; the timeout task clears the flag with an
        // empty channel.
        VideoConfig.getInstance().setOnTalking(true, channelId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 启动定时器，如果到时间没接听，挂断
        if (timeoutTimer != null) {
            // If nobody answers within timeoutMillis, the task clears the in-call flag and hangs
            // up; handOff or onDestroy cancelling the timer stops it first.
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    VideoConfig.getInstance().setOnTalking(false, "");
                    handOff();
                }
            }, timeoutMillis);
        }
        screenOn();
    }

    /**
     * 拒绝接听
     */
    public void rejectCall() {

        if (TextUtils.isEmpty(channelId)) return;
        String userName = mView.getApp().getCurrentUser().loginname;
        // The target is the part before the first underscore, e.g. "D1_99" gives "D1"; a channel
        // id starting with "_" gives an empty first part, and then no command is sent.
        String[] array = channelId.split("\\_");
        if (array.length >= 1 && !TextUtils.isEmpty(array[0])) {
            // The command carries the first part, "0", the logged-in user's name and the full
            // channel id, and is posted as a device event.
            String cmd = CommandUrls.buildCommandD163(array[0], "0", userName, channelId);
            LogHelper.info("视频编辑挂断指令：" + cmd);
            DeviceEvent.postMessage(cmd);
        }
    }

    /**
     * 点亮屏幕
     */
    private void screenOn() {

        PowerManager pm = (PowerManager) mView.getActivity().getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on; the lock is
            // released straight away, and the 3000 ms timeout would free it anyway.
            PowerManager.WakeLock mWakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "tag");
            if (mWakelock != null) {
                mWakelock.acquire(3000);
                mWakelock.release();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the call user id shared through CallHelper, then stops all sound, the vibration
        // and any pending timeout.
        CallHelper.currentUserId = "";
        MediaUtils.getInstance().stopAll();
        VibrateHelp.stop();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

}
