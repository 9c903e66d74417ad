/*
 * Static helpers around the JcCallManager singleton for call and channel control: speaker routing,
 * login and logout, joining and leaving a media channel, switching upstream audio and video, and
 * uploading SDK logs. getCallStateText turns a call item's numeric state into display text, and
 * getActiveCallItem scans the SDK call list for the active item. openAnswerPageChecked launches
 * the answer activity at most once per ticket by recording tickets in the shared static
 * answeredTickets map. When a background start is not allowed, it hands the intent to the app
 * state monitor instead. Methods that reach JcCallManager rely on its init having first created
 * client, call, mediaChannel and mediaDevice.
 */
package com.lanlerio.jccall.jcutils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCLog;
import com.juphoon.cloud.JCMediaChannel;
import com.juphoon.cloud.LoginParam;
import com.juphoon.cloud.MediaConfig;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.UserEvent;
import com.lanlerio.im.AppStateMonitor;
import com.lanlerio.im.SystemUtils;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.JcVideoChatAnswerActivity;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.log.LogManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CallHelper {

    public static boolean speakerphoneActive;

    public static String currentUserId;

    /**
     * 设置免提
     */
    public static void setSpeakerphone(boolean open, Context context) {
        // On API 31 and above, routing goes through the system AudioManager, which is switched to
        // communication mode before the speaker flag is applied. Below that, the SDK's mediaDevice
        // does the routing, and the call is skipped silently when init has not created it. Any
        // exception is printed and swallowed, so the caller gets no signal of failure.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {// 12版本系统特殊处理
                LogHelper.info("菊风在api 31以上设置免提：" + open);
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(open); // 设置是否使用扬声器播放声音。
            } else {
                if (JcCallManager.getInstance().mediaDevice != null) {
                    JcCallManager.getInstance().mediaDevice.enableSpeaker(open);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登出逻辑
     */
    public static void logoutIfLoggedIn() {
        // The SDK logout runs only when the application-wide featureEnabled flag is set, and it
        // requires JcCallManager.init to have created client.
        if (AQSHApplication.featureEnabled) {
            JcCallManager.getInstance().client.logout();
        }
    }

    /**
     * 根据状态获取文本
     *
     * @param callItem
     * @return
     */
    public static String getCallStateText(JCCallItem callItem) {
        // A null item yields an empty string rather than a state label.
        if (callItem == null) {
            return "";
        }
        String text = "";
        switch (callItem.getState()) {
            case 0:
                text = "Calling";
                break;
            case 1:
                text = "Ringing";
                break;
            case 2:
                text = "connecting";
                break;
            // In state 3 the checks run in a fixed order: hold, then held, then the other side's
            // audio interrupt. Only when none of these applies is elapsed talk time shown.
            case 3:
                if (callItem.getHold()) {
                    text = "hang";
                } else if (callItem.getHeld()) {
                    text = "is suspended";
                } else if (callItem.getOtherAudioInterrupt()) {
                    text = "The other party's voice is interrupted";
                } else {
                    // Elapsed time is now in seconds minus getTalkingBeginTime, which this
                    // arithmetic treats as epoch seconds. For example, 125 seconds formats as
                    // "02:05". Minutes do not roll over into hours, so 3725 seconds shows "62:05".
                    long nowTime = System.currentTimeMillis() / 1000;
                    long during = nowTime - callItem.getTalkingBeginTime();
                    text = String.format(Locale.getDefault(), "%02d:%02d", during / 60, during % 60);
                }
                break;
            // States 4 and 5 share one label, and any state outside 0 to 7 falls through to
            // "abnormal".
            case 4:
            case 5:
                text = "call ended";
                break;
            case 6:
                text = "hang up";
                break;
            case 7:
                text = "Missed";
                break;
            default:
                text = "abnormal";
                break;
        }
        return text;
    }

    /**
     * Returns the first call item whose getActive is true, or null when none is, including when
     * the list is empty.
     */
    public static JCCallItem getActiveCallItem() {
        List<JCCallItem> items = JcCallManager.getInstance().call.getCallItems();
        for (JCCallItem item : items) {
            if (item.getActive()) {
                return item;
            }
        }
        return null;
    }

    public static MediaConfig createMediaConfig(Context context) {
        return MediaConfig.generateByMode(3);
    }

    public static String toSafeId(String id) {
        return TextUtils.isEmpty(id) ? id : id.replaceAll("@", "_").replaceAll("\\.", "_");
    }

    /**
     * Tickets whose answer page has already been handled, with the ticket as both key and value.
     * Entries are added only in openAnswerPageChecked, which reads the map to block a second
     * launch for the same call.
     */
    public static Map<String, String> answeredTickets = new HashMap<>();

    /**
     * 打开接受呼叫页面
     *
     * @param context
     * @param isPush
     * @param ticket
     * @param rongyunRoomId
     */
    public static void openAnswerPage(Context context, boolean isPush, String ticket, String rongyunRoomId) {
        // Delegates with the notification-click bypass off, so a ticket that is already recorded
        // is ignored.
        openAnswerPageChecked(context, isPush, ticket, rongyunRoomId, false);
    }

    /**
     * 打开接受呼叫页面
     *
     * @param context
     * @param isPush
     * @param ticket
     * @param rongyunRoomId
     * @param isClickNoticeToAnswer 点击系统通知到接听界面不要因为缓存了ticket被拦截
     */
    public static void openAnswerPageChecked(Context context, boolean isPush, String ticket, String rongyunRoomId, boolean isClickNoticeToAnswer) {
        // A null or empty ticket returns before any bookkeeping, so such calls never open the
        // page.
        if (TextUtils.isEmpty(ticket)) {
            LogHelper.info("ticket 为空");
            return;
        }

        // A notification click skips the duplicate check and goes straight to the launch logic.
        // Otherwise, a ticket already in answeredTickets only records the answer-page entry time
        // for a non-empty room and then returns.
        if (isClickNoticeToAnswer) {
            LogHelper.info("点击系统通知到接听界面不要因为缓存了ticket被拦截");
        } else if (answeredTickets.containsKey(ticket)) {
            LogHelper.info("Lixian菊风该次呼叫已被唤起roomId:" + rongyunRoomId);
            if (!TextUtils.isEmpty(rongyunRoomId)) {
                //统计进入接听页面的事件
                VideoConfig.getInstance().saveEnterAnswerActTime(rongyunRoomId);
            }
            return;

        }

        LogHelper.info("菊风通过三基推送进入接听界面：" + isPush);
        // The page opens for a push, or when VideoConfig reports the user is not already on a call
        // screen; a non-push while on a call only logs. The ticket is recorded before the launch
        // attempt, so a deferred start also counts as handled.
        if (isPush || !VideoConfig.getInstance().isOnPhone()) {
            answeredTickets.put(ticket, ticket);

            Intent meetingIntent = new Intent(context, JcVideoChatAnswerActivity.class);
            meetingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The ticket and room id extras are attached only to push-initiated launches.
            if (isPush) {
                meetingIntent.putExtra("lanlerio.jf.ticket", ticket);
                meetingIntent.putExtra("lanlerio.io.RoomId", rongyunRoomId);
            }
            // Starts the activity directly when the app is in the foreground or background starts
            // are allowed. Otherwise the intent is parked on the AppStateMonitor, and nothing
            // happens if the application or the monitor is null.
            if (AQSHApplication.getInstance().isAppOnForeground() || SystemUtils.isCanStartActivityInBg()) {
                LogHelper.info("启动呼叫等待页面");
                meetingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(meetingIntent);
            } else {
                AQSHApplication application = AQSHApplication.getInstance();
                if (application != null) {
                    AppStateMonitor monitor = application.getAppStateMonitor();
                    if (monitor != null) {
                        monitor.setIntent(meetingIntent);
                    }
                }
            }
        } else {
            LogHelper.info("当前是等待接听或接听界面");
        }
    }

    /**
     * The server address comes from the "jffwqpz" preference, with every "_" rewritten to "-" to
     * convert the older stored form. An empty preference falls back to the built-in router
     * address. The address is set before login, which uses the safe-id form of the login name.
     */
    public static void loginToJc(User user) {
        LogHelper.info("菊风登录");
        LoginParam param = new LoginParam();
        String rid = CallHelper.toSafeId(user.loginname);
        String pzServerold = PreferenceStore.getInstance(AQSHApplication.getInstance()).getString("jffwqpz");
        // 旧数据转为新数据
        if (!TextUtils.isEmpty(pzServerold)) {
            LogHelper.info("pzServerold:" + pzServerold);
            pzServerold = pzServerold.replaceAll("_", "-");
        }
        LogHelper.info("pzServernew:" + pzServerold);
        if (!TextUtils.isEmpty(pzServerold)) {
            JcCallManager.getInstance().client.setServerAddress(pzServerold);
        } else {
            JcCallManager.getInstance().client.setServerAddress("Router:http -h cn.router.justalkcloud.com -p 8080 -ri -1; tls -h cn.router.justalkcloud.com -p 10900 -ri -2;");
        }
        LogHelper.info("获取当前server：" + JcCallManager.getInstance().client.getServerAddress());
        JcCallManager.getInstance().client.login(rid, "nickname", param);
    }

    /**
     * Join uses fixed parameters: capacity 6, 24 fps, video ratio 1.78, heartbeat 20 and heartbeat
     * timeout 60. The client display name is replaced only when nickname is non-empty, and it is
     * set before joining. The returned flag is only the SDK's immediate answer; the join outcome
     * arrives later through JcCallManager.onJoin.
     */
    public static boolean joinChannel(String rid, String nickname) {
        JCMediaChannel.JoinParam joinParam = new JCMediaChannel.JoinParam();
        joinParam.capacity = 6;
        joinParam.smooth = true;
        joinParam.maxResolution = 0;
        joinParam.heartbeatTime = 20;
        joinParam.heartbeatTimeout = 60;
        joinParam.uriMode = false;
        joinParam.framerate = 24;
        joinParam.customProperty = "";
        joinParam.customVideoResolution = "";
        joinParam.videoRatio = 1.78f;
        if (!TextUtils.isEmpty(nickname)) {
            JcCallManager.getInstance().client.setDisplayName(nickname);
        }
        boolean isJoin;
        isJoin = JcCallManager.getInstance().mediaChannel.join(rid, joinParam);
        LogHelper.info("join:" + isJoin);
        return isJoin;
    }

    public static void leaveChannel() {
        LogHelper.info("离开房间");
        JcCallManager.getInstance().mediaChannel.leave();
    }

    /**
     * 上行语音开关
     */
    public static void toggleAudioUpload() {
        // Inverts the channel's current audio upload flag and applies it through setAudioUpload.
        setAudioUpload(!JcCallManager.getInstance().mediaChannel.getUploadLocalAudio());
    }

    public static void setAudioUpload(boolean enable) {
        // Does nothing when mediaChannel has not been created yet.
        if (JcCallManager.getInstance().mediaChannel != null) {
            JcCallManager.getInstance().mediaChannel.enableUploadAudioStream(enable);
        }
    }

    /**
     * 视频上行
     */
    public static void toggleVideoUpload() {
        // Inverts the channel's current video upload flag and applies it through setVideoUpload.
        setVideoUpload(!JcCallManager.getInstance().mediaChannel.getUploadLocalVideo());
    }

    /**
     * 视频上行
     *
     * @param enable 是否视频上行
     */
    public static void setVideoUpload(boolean enable) {
        if (JcCallManager.getInstance().mediaChannel != null) {
            JcCallManager.getInstance().mediaChannel.enableUploadVideoStream(enable);
        }
    }

    /**
     * In LogManager's only-Jf mode, the SDK log is uploaded tagged with the login name and the
     * user is posted via UserEvent. Otherwise ry_config decides: empty or starting with "0" means
     * no upload, and any other value uploads the SDK log. A value starting with "2" also posts the
     * user, so "1" uploads only while "2" does both.
     */
    public static void uploadLogs(User user) {
        if (LogManager.getInstance().isOnlyJf()) {
            //上传菊风日志到三基服务端
            LogHelper.info("上传菊风日志到三基服务端:" + user.debug_url);
            String tag = user.loginname;
            LogHelper.info("上传菊风日志tag:" + tag);
            JCLog.uploadLog(tag);
            UserEvent.sendUser(user);
        } else if (!TextUtils.isEmpty(user.ry_config) && !user.ry_config.startsWith("0")) {
            String tag = user.loginname;
            LogHelper.info("上传菊风日志tag:" + tag);
            JCLog.uploadLog(tag);
            if (user.ry_config.startsWith("2")) {
                //上传菊风日志到三基服务端
                LogHelper.info("上传菊风日志到三基服务端:" + user.debug_url);
                UserEvent.sendUser(user);
            }
        } else {
            LogHelper.info("日志开关关闭");
        }
    }
}
