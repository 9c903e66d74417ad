/*
 * Receives push broadcasts, parses the JSON notification carried in an extra and drops repeats
 * seen within a short window. It then acts on the body's type: posting a tray notification,
 * starting the incoming video-call flow, or passing a cancel, reject or config update on.
 * onReceive does the parsing and filtering, then hands off to a NotificationCompat path or, from
 * Android 8.0, a channel-based path; both branch on the same type values. An incoming video call
 * may ring, wake the screen and post notification 1001, while a one-second timer stops the ringing
 * after 60 ticks if AppHelper.videoNotifyActive is still set. The repeat cache, its timestamp and
 * the notification counter are static and shared by all receiver instances; the timer's
 * subscriptions belong to one instance.
 */
package com.lanlerio.aqsh.common.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.github.mzule.activityrouter.router.Routers;
import com.jph.takephoto.R;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.StringEvent;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.service.NotifyReceiver;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.JsonUtils;
import com.lanlerio.im.VideoChatTaskProcessor;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.im.utils.VibrateHelp;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.JcVideoChatAnswerActivity;
import com.lanlerio.jccall.JcZXVideoChatAnswerActivity;
import com.lanlerio.jccall.jcutils.CallHelper;
import com.lanlerio.txcall.TxVideoChatAnswerActivity;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.util.log.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class ChatReceiver extends BroadcastReceiver {

    /**
     * Compared by whole-string equality, so two payloads that differ only in field order or
     * spacing both count as new.
     */
    private static List<String> recentMessages = new ArrayList<>();
    /**
     * Starts at 0, so the first message after process start always clears the cache, since the gap
     * to now is far above 2 s.
     */
    private static long lastReceiveTime;

    /**
     * Source of notification ids for the default branch; read and advanced in onReceive.
     */
    private static int notifyIndex = 0;

    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Maps each tag to its subscription so addSubscription can replace one tagged entry; the
     * composite above holds them all.
     */
    private final Map<String, Subscription> subscriptionMap = new HashMap<>();

    /**
     * Seconds counted by the answer timer; reset to 0 each time the timer starts.
     */
    private int waitSeconds;

    /**
     * Only messages that passed the duplicate check reach here, so repeats do not extend the
     * window. Example: A at 0 ms is stored; A again at 1500 ms is dropped and leaves the time at
     * 0; A at 2500 ms is 2500 ms after the stored time, so the cache is cleared and it is shown
     * again.
     */
    private void addRecentMessage(String message) {
        recentMessages.add(message);
        lastReceiveTime = System.currentTimeMillis();
    }

    /**
     * 结束视频通话通知：停止铃声、振动并取消通知
     */
    private void stopVideoCall(int from, Context context) {
        // from is only logged: the answer timer passes 1 and the cancel branches pass 2.
        LogHelper.info("结束视频通话通知 type:" + from);

        MediaUtils.getInstance().stopAll();
        VibrateHelp.stop();

        AppHelper.cancelVideoNotification(context);
    }

    /**
     * 开启一个定时器(1分钟)，用于倒计时检查是否接听了视频通知,接听后退出该计时器
     */
    private void startAnswerTimer(final Context context) {
        // Resetting the count lets a restarted timer run a fresh 60 seconds. Setting
        // videoNotifyActive makes tryShowIncomingCall refuse any further call prompt while the
        // flag stays true.
        waitSeconds = 0;
        AppHelper.videoNotifyActive = true;

        // Observable.interval emits on RxJava's computation scheduler, so onNext and stopVideoCall
        // run off the main thread. The tag replaces any timer this instance started earlier.
        addSubscription("checkAnswerTimer", Observable.interval(1L, TimeUnit.SECONDS).subscribe(new BaseSubscriber<Long>() {
            @Override
            public void onNext(Long aLong) {
                super.onNext(aLong);

                // The 60th tick arrives about 60 s after the start. If videoNotifyActive is still
                // true then, ringing and the video notification are stopped; if it was cleared
                // earlier, the timer just ends on the next tick.
                waitSeconds++;
                // 60 秒后，停止处理通知
                if (!AppHelper.videoNotifyActive || waitSeconds >= 60) {
                    LogHelper.info("结束视频通知 mIsWaitingForAnwser：" + AppHelper.videoNotifyActive);
                    // 仍在等待接听，则取消这个提示
                    if (AppHelper.videoNotifyActive) {
                        stopVideoCall(1, context);
                    }

                    // Removing the tag also unsubscribes the interval, so no further ticks arrive.
                    removeSubscription("checkAnswerTimer");
                }
            }
        }));
    }

    /**
     * Type 38 gets a video answer screen from createVideoIntent; any other type resolves the home
     * route. The whole Notify is attached under "data" either way.
     */
    private PendingIntent buildPendingIntent(Context context, Notify notify, Notify.MessageBody body, int notifyIndex) {
        Intent i = null;
        if (body.type == 38) {
            i = createVideoIntent(context, body);
        } else {
            i = Routers.resolve(context, "SecurityGuard://home");
        }

        i.putExtra("data", notify);

        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setData(Uri.parse("custom://" + System.currentTimeMillis() + notifyIndex));
        PendingIntent intent = PendingIntent.getActivity(context, 0, i, AppUtils.getPendingIntentFlags());
        return intent;
    }

    /**
     * 创建视频接听页面的 Intent
     */
    private Intent createVideoIntent(Context context, Notify.MessageBody body) {
        // The first matching device check wins, in the order isAnyChat, isRyThree, isRyFive,
        // isRySix, with the generic video answer route as fallback; a null body yields null.
        Intent i = null;
        Device device = null;
        if (body != null) {
            device = AQSHApplication.getInstance().getDeviceByDid(body.did);
            if (DeviceStatusUtils.isAnyChat(device)) {
                i = Routers.resolve(context, "SecurityGuard://security/anyVideoAnswer");
            } else if (DeviceStatusUtils.isRyThree(device)) {
                i = new Intent(context, JcVideoChatAnswerActivity.class);
            } else if (DeviceStatusUtils.isRyFive(device)) {
                i = new Intent(context, JcZXVideoChatAnswerActivity.class);
            } else if (DeviceStatusUtils.isRySix(device)) {
                i = new Intent(context, TxVideoChatAnswerActivity.class);
            } else {
                i = Routers.resolve(context, "SecurityGuard://security/videoAnswer");
            }

            // Room extras are added only when the body names a room. DeviceId is the current
            // user's uniqueid with a p_ prefix, so 42 becomes p_42, and the token is looked up by
            // the body's did.
            if (!TextUtils.isEmpty(body.room_num)) {
                i.putExtra("lanlerio.io.RoomType", "0");
                AQSHApplication application = AQSHApplication.getInstance();
                String mToken = VideoConfig.getInstance().getToken(body.did);
                String userNum = application.getCurrentUser().loginname;
                String deviceNum = "p_" + application.getCurrentUser().uniqueid;
                String roomNum = body.room_num;
                i.putExtra("lanlerio.io.UserName", userNum);
                i.putExtra("lanlerio.io.DeviceId", deviceNum);
                i.putExtra("lanlerio.io.RoomId", roomNum);
                i.putExtra("lanlerio.io.Token", mToken);
                i.putExtra("lanlerio.io.did", body.did);
            }
        }
        return i;
    }

    /**
     * 检查是否为最近已收到过的重复消息
     */
    private boolean isDuplicate(String message) {
        // Checked against a cache that onReceive has already cleared if this message came more
        // than 2 s after the last stored one.
        if (recentMessages.contains(message)) {
            LogHelper.info("30s内重复的消息不发送到通知栏");
            return true;
        }
        return false;
    }

    private void setCurrentDid(String did) {
        // Stores the did on CallHelper and also publishes it through StringEvent.
        CallHelper.currentUserId = did;
        StringEvent.sendString(did);
    }

    /**
     * 显示通知（Android 8.0 以下）
     */
    private void showLegacyNotification(Context context, String message, Notify notify, Notify.MessageBody body, int notonIndex, String allMessage) {
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(message)
                .setContentText(message);
        notificationBuilder.setTicker(message);
        // This replaces the title set above, so the notification shows the app name as title and
        // the message as text and ticker.
        notificationBuilder.setContentTitle(context.getString(com.bytedance.R.string.app_name));
        notificationBuilder.setLargeIcon(bm);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText(message);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

        PendingIntent intent = buildPendingIntent(context, notify, body, notonIndex);
        VideoChatTaskProcessor chatProcessor = new VideoChatTaskProcessor(context, body.did);

        notificationBuilder.setContentIntent(intent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        // Only the final else posts this builder under the counter id; each listed type instead
        // acts on call state, logging or user config.
        if (body.type == 38) {
            // 尝试显示电话通知界面
            if (!tryShowIncomingCall(context, body, chatProcessor, notificationBuilder, null)) {
                // When the incoming-call flow declines, checkRoom receives the builder instead.
                chatProcessor.checkRoom(body.time, body.room_num, notificationBuilder);
            }
        } else if (body.type == 39) {
            chatProcessor.videoCallCanceled(body.time, body.room_num);

            // Stops ringing only while the answer timer's flag is still set.
            if (AppHelper.videoNotifyActive) {
                stopVideoCall(2, context);
            }
        } else if (body.type == 40) {
            chatProcessor.rejectCall(body.time);
        } else if (body.type == 43) {
            // Applies the debug switch and URL carried in the body to LogManager.
            LogManager.getInstance().applyConfig(body.debug_open, body.debug_url);
        } else if (body.type == 47) {
            User user = AQSHApplication.getInstance().getCurrentUser();
            // With no current user the new config is dropped.
            if (user != null) {
                user.ry_config = body.ry_config;
                VideoConfig.getInstance().setRYLogConfigExpired(false);
            }
        } else {
            // Posting with an id used earlier replaces that notification.
            manager.notify(notonIndex, notificationBuilder.build());
        }
    }

    /**
     * Android 8.0（API 26）及以上使用 Channel 显示通知
     */
    private void showChannelNotification(Context context, String message, Notify notify, Notify.MessageBody body, int notonIndex, String allMessage) {
        // Does nothing below Android 8.0; onReceive sends those versions to the legacy path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getString(com.lanlerio.dawoodwatches.R.string.sys_message);
            String channelId = "channel_1";
            // Android keeps a channel's importance once the channel exists, so changing this value
            // has no effect where channel_1 was already created.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager == null) {
                return;
            }
            // Called on every message; creating an existing channel again does not reset the
            // user's settings for it.
            manager.createNotificationChannel(mChannel);
            Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(message)
                    .setContentText(message);
            builder.setTicker(message);
            builder.setContentTitle(context.getString(com.bytedance.R.string.app_name));
            builder.setLargeIcon(bm);
            builder.setAutoCancel(true);
            builder.setContentText(message);
            builder.setDefaults(Notification.DEFAULT_ALL);

            // If the expanded text style fails, the error is printed and the notification is still
            // built without it.
            try {
                Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
                bigTextStyle.setBigContentTitle(context.getString(com.bytedance.R.string.app_name)).bigText(message);
                builder.setStyle(bigTextStyle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            VideoChatTaskProcessor chatProcessor = new VideoChatTaskProcessor(context, body.did);

            PendingIntent intent = buildPendingIntent(context, notify, body, notonIndex);
            builder.setContentIntent(intent);
            // Same branches as the legacy path, except that checkRoom26 is called and a platform
            // Notification.Builder is passed.
            if (body.type == 38) {
                LogHelper.debug("LiXian 视频通话请求 type = 38");
                // 尝试显示电话通知界面
                if (!tryShowIncomingCall(context, body, chatProcessor, null, builder)) {
                    // Reached when tryShowIncomingCall declines; checkRoom26 then receives the
                    // builder.
                    chatProcessor.checkRoom26(body.time, body.room_num, builder);
                }
            } else if (body.type == 39) {
                LogHelper.debug("LiXian 取消视频通话请求通知 type = 39");
                chatProcessor.videoCallCanceled(body.time, body.room_num);

                if (AppHelper.videoNotifyActive) {
                    stopVideoCall(2, context);
                }
            } else if (body.type == 40) {
                LogHelper.debug("LiXian 单聊拒绝通话 type = 40");
                chatProcessor.rejectCall(body.time);
            } else if (body.type == 43) {
                LogManager.getInstance().applyConfig(body.debug_open, body.debug_url);
            } else if (body.type == 47) {
                User user = AQSHApplication.getInstance().getCurrentUser();
                if (user != null) {
                    user.ry_config = body.ry_config;
                    VideoConfig.getInstance().setRYLogConfigExpired(false);
                }
            } else {
                manager.notify(notonIndex, builder.build());
            }
        }
    }

    /**
     * Exactly one builder is passed non-null, chosen by API level. It proceeds only when no call
     * prompt is active, the app is in the background, isOnPhone is false and the message is under
     * 3 minutes old. It then plays the ringtone, wakes the screen, starts the 60 s timer and posts
     * under fixed id 1001, so a later prompt replaces an earlier one.
     */
    private boolean tryShowIncomingCall(Context context, Notify.MessageBody body, VideoChatTaskProcessor chatProcessor, NotificationCompat.Builder notificationBuilder, Notification.Builder builder) {
        boolean isOnPhone = VideoConfig.getInstance().isOnPhone();
        boolean isForeground = AQSHApplication.getInstance().isAppOnForeground();
        LogHelper.info("视频通话 isAppOnForeground" + isForeground + ",isOnPhone:" + isOnPhone + ",mIsWaitingForAnwser:" + AppHelper.videoNotifyActive);
        if (!AppHelper.videoNotifyActive && !isForeground && !isOnPhone && isTimeValid(body.time)) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager == null) {
                // A missing NotificationManager returns false before any ringing, so the caller
                // falls back to its checkRoom branch.
                return false;
            }
            MediaUtils.getInstance().playingRingtones();
            acquireWakeLock(context);
            startAnswerTimer(context);

            if (notificationBuilder != null) {
                mNotificationManager.notify(1001, notificationBuilder.build());
                // The builder was already posted above, so checkRoom gets null.
                chatProcessor.checkRoom(body.time, body.room_num, null);
            } else if (builder != null) {
                mNotificationManager.notify(1001, builder.build());
                chatProcessor.checkRoom26(body.time, body.room_num, null);
            }
            return true;
        }

        return false;
    }

    /**
     * 屏幕自动唤醒 3秒
     */
    private void acquireWakeLock(Context context) {
        if (context == null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // The 3000 ms timeout releases the lock by itself, so no matching release call is needed.
        pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright").acquire(3000);
    }

    /**
     * 通知时间与当前时间相差不足 3 分钟时有效
     */
    public boolean isTimeValid(String time) {
        // An empty or null time is treated as expired. Example: message at 10:00:00 and now
        // 10:02:30 differ by 150000 ms, under the 180000 ms limit, so it is valid; because abs()
        // is used, times up to 3 minutes ahead also pass.
        if (!TextUtils.isEmpty(time)) {
            Date currentTime = DateUtils2.formatMillisToDate("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
            Date messageTime = DateUtils2.parseDateOrNow("yyyy-MM-dd HH:mm:ss", time);
            if (Math.abs(currentTime.getTime() - messageTime.getTime()) < 3 * 60 * 1000L) {
                return true;
            }
        }

        LogHelper.info("视频通话通知过期 time:" + time);
        return false;
    }

    /**
     * Any subscription already under the tag is removed and unsubscribed first, so a tag holds at
     * most one.
     */
    public void addSubscription(String tag, Subscription subscription) {
        removeSubscription(tag);

        subscriptionMap.put(tag, subscription);
        subscriptions.add(subscription);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return; // drop this one that without any information
        }

        try {
            // The payload is the JSON string stored under NotifyService's extra key.
            String allMessage = intent.getStringExtra(NotifyReceiver.NotifyService.getExtraKey());
            LogHelper.info("LiXian 收到通知 ChatReceiver onReceiver:" + allMessage);

            // 距上次通知超过2秒或缓存消息超过50条时清空缓存，不做重复过滤
            if (Math.abs(lastReceiveTime - System.currentTimeMillis()) >= 2000 || recentMessages.size() > 50) {
                recentMessages.clear();
                LogHelper.info("新通知距离上次超过2s或缓存消息超过50不过滤");
            }

            // The shared counter supplies this message's id and is advanced while it is below 100;
            // once it reaches 100, id 1 is used.
            int notonIndex = notifyIndex;
            if (notonIndex >= 100) {
                notonIndex = 1;
            } else {
                notifyIndex = notonIndex + 1;
            }

            // step message
            Notify notify = (Notify) JsonUtils.fromJson2(allMessage, Notify.class);
            // A parse failure, an empty message list or a missing field throws here and is caught
            // below, which drops the broadcast; the first message's title becomes the notification
            // text.
            Notify.Message msg = notify.messageList.get(0);
            String message = msg.title;
            // step body
            Notify.MessageBody body = (Notify.MessageBody) JsonUtils.fromJson2(msg.body, Notify.MessageBody.class);
            // For a type-38 message from an isRyThree device, the did is recorded before the
            // duplicate check, so even a repeat updates the current device. A ticket already in
            // answeredTickets then ends handling.
            if (body.type == 38) {
                Device device = AQSHApplication.getInstance().getDeviceByDid(body.did);
                if (DeviceStatusUtils.isRyThree(device)) {
                    LogHelper.info("收到菊风视频通话通知");
                    // 记录当前设备
                    setCurrentDid(body.did);
                    // 如果是已经接听的通知,那么就忽略不管
                    if (CallHelper.answeredTickets.containsKey(body.ticket)) {
                        return;
                    }
                }
            }

            // Dedupe uses the full raw JSON, so only identical strings are suppressed.
            if (isDuplicate(allMessage)) {
                return;
            }

            // Stamped after the check, so duplicates never move the 2 s window forward.
            addRecentMessage(allMessage);

            // step 26及以上使用 Channel 通知
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                showChannelNotification(context, message, notify, body, notonIndex, allMessage);
            } else {
                showLegacyNotification(context, message, notify, body, notonIndex, allMessage);
            }

        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a malformed payload stops here without
            // reaching the caller.
            e.printStackTrace();
        }

    }

    public void removeSubscription(String tag) {
        // Removing from the composite also unsubscribes it.
        subscriptions.remove(subscriptionMap.get(tag));
        subscriptionMap.remove(tag);
    }
}
