/*
 * Runs as a started foreground service that posts one ongoing, low-importance notification and
 * removes it on destroy. onCreate and onDestroy flip the static isRunning flag that callers check
 * before starting or stopping the service. onStartCommand rebuilds the notification on every call
 * and promotes the service with it. Binding is not supported.
 */
package com.lanlerio.jccall.jcutils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;

/**
 * Keeps the app in the foreground while a Juphoon call or channel is active, with an ongoing
 * notification that opens the app. JcCallManager starts and stops it; isRunning tells whether it
 * is up, so a repeated start or stop is skipped.
 */
public class ForegroundService extends Service {

    /**
     * Static and written only by this service's lifecycle, so it is true from onCreate until
     * onDestroy for the single service instance in the process.
     */
    public static boolean isRunning;

    private static final int NOTIFICATION_ID = 102;

    private static final String CHANNEL_ID = "video_call";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Notification channels exist from Android O on. Creating a channel that already exists
        // does not duplicate it, so repeating this on each start command adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.video_chat_title), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.video_chat_title));
        builder.setOngoing(true);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // A package without a launcher activity yields null, and the notification is then shown
        // without a tap action.
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launchIntent, AppUtils.getPendingIntentFlags()));
        }
        // Every start command uses the same id, so a second start replaces the notification
        // instead of adding another one.
        startForeground(NOTIFICATION_ID, builder.build());
        // Not restarted after the system kills it: the call is gone then.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        stopForeground(true);
        super.onDestroy();
    }
}
