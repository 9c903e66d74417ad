/*
 * Checks that a push reaches the app as a broadcast, with the push service subscribed to the app
 * topic on a local broker. A chat added on the fake server must arrive as an
 * intent_action_new_message broadcast. Its DATA extra is JSON for a Notify, and the first message
 * body inside it, itself JSON, must carry type 2 and the watch's did. A second test sends the
 * subscribe broadcast and expects one more subscription of the app topic.
 */
package com.lanlerio.aqsh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.guardian.AppDriver;
import com.example.guardian.Broker;
import com.example.guardian.Services;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.JsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class NotifyReceiverTest {
    private static final String APP_TOPIC = "push/PUSH_KEY_PLACEHOLDER";

    @After
    public void tearDown() {
        Services.stopAll();
    }

    private AppDriver.SignIn pushRunning() {
        Broker.start();
        AppDriver.SignIn user = new AppDriver().signIn();
        int before = Broker.subscriptions(APP_TOPIC);
        AppHelper.initApp(AppDriver.app());
        Services.run();
        assertTrue(AppDriver.waitFor(() -> Broker.subscriptions(APP_TOPIC) > before, 15000));
        return user;
    }

    @Test
    public void pushFromTheBrokerIsDecryptedAndBroadcastToTheApp() {
        AppDriver.SignIn user = pushRunning();

        AppDriver.server().addChatFromWatch(user.imei, 1, 3, "hi".getBytes(StandardCharsets.UTF_8));

        // A one-element array lets the lambda hand the intent out; Robolectric's list holds every
        // broadcast sent so far, and the loop keeps the last matching one.
        Intent[] sent = new Intent[1];
        assertTrue(AppDriver.waitFor(() -> {
            for (Intent intent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
                if ("intent_action_new_message".equals(intent.getAction())) {
                    sent[0] = intent;
                }
            }
            return sent[0] != null;
        }, 15000));
        Notify notify = JsonUtils.fromJson2(sent[0].getStringExtra("DATA"), Notify.class);
        // The message body is a JSON string nested inside the notification, so it is parsed a
        // second time.
        Notify.MessageBody body = JsonUtils.fromJson2(notify.messageList.get(0).body, Notify.MessageBody.class);
        assertEquals(2, body.type);
        assertEquals(user.did, body.did);
    }

    @Test
    public void subscribeBroadcastAtLoginSubscribesAgain() {
        pushRunning();
        int before = Broker.subscriptions(APP_TOPIC);

        NotifyReceiver.sendSubscribe(AppDriver.app());

        assertTrue(AppDriver.waitFor(() -> Broker.subscriptions(APP_TOPIC) > before, 15000));
    }
}
