/*
 * Keeps the app running as a sticky foreground service on Android 8.0 and later. Each start
 * command posts a runnable that, five seconds later, creates a low-importance notification channel
 * and calls startForeground with a notification that opens the app's launch activity. Binding is
 * not supported.
 */
package com.lanlerio.aqsh.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.log.LogHelper;

public class CollectionService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The Handler binds to the looper of the thread running onStartCommand, the main
            // thread for a service, so the runnable runs there; each start posts another runnable,
            // and repeated startForeground calls with id 101 replace the same notification.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android8.0
                        LogHelper.info("发送前台service通知");
                        //创建通知,设置静止不能滑动取消
                        try {
                            String message = getString(R.string.sys_message);
                            // Creating a channel with an id that already exists does not add a
                            // second one, so repeated starts leave one channel.
                            NotificationChannel notificationChannel = new NotificationChannel("channel_1", message, NotificationManager.IMPORTANCE_LOW);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                            notificationManager.createNotificationChannel(notificationChannel);
                            Notification.Builder builder = new Notification.Builder(getApplicationContext(),"channel_1");
                            builder.setSmallIcon(com.jph.takephoto.R.mipmap.ic_launcher);
                            builder.setTicker("");
                            String title =  getApplicationContext().getString(com.bytedance.R.string.app_name);
                            builder.setContentTitle("\""+title+"\" is running");
                            builder.setAutoCancel(false);
                            builder.setContentText("\""+title+"\" walks with you");
                            builder.setDefaults(Notification.DEFAULT_ALL);
                            Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                            builder.setContentIntent(PendingIntent.getActivity(CollectionService.this, 0, notificationIntent, AppUtils.getPendingIntentFlags()));

                            startForeground(101, builder.build());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            }, 5000);


        }
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method does not read.
        return START_STICKY;
    }
}
