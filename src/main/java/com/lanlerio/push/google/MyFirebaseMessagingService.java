/*
 * Handles Firebase Cloud Messaging messages. Only those with a non-empty data map are handled:
 * they are logged and counted in analytics, and a non-empty "body" value goes to
 * PushProcessor.sendChatReceiver.
 */
package com.lanlerio.push.google;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.util.log.LogHelper;

import push.processor.PushProcessor;
import lib.common.stats.Analytics;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // 有数据说明是透传消息
        if (remoteMessage.getData().size() > 0) {
            LogHelper.debug("LiXian onMessageReceived 收到透传消息 message = " + remoteMessage.getData());
            Analytics.onEvent(AQSHApplication.getInstance(),"google透传消息");
            // Null when the key is absent; TextUtils.isEmpty below treats null and "" alike.
            String body = remoteMessage.getData().get("body");
            if (!TextUtils.isEmpty(body)) {
                // Built with the application context only and no callback.
                new PushProcessor(getApplicationContext()).sendChatReceiver(body);
            }
        }
    }
}
