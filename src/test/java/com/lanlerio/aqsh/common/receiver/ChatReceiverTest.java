/*
 * Checks that a chat message pushed through the broker becomes a notification that opens home. The
 * test starts Broker, signs in, initialises the app and runs its services, then waits until the
 * app subscribes to the push topic. Only then does the server add a chat from the watch. The
 * posted notification's text, its tap intent to HomeActivity and the Notify parcelable in that
 * intent's "data" extra are all checked. tearDown stops every service run here.
 */
package com.lanlerio.aqsh.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.guardian.AppDriver;
import com.example.guardian.Broker;
import com.example.guardian.Services;
import com.lanlerio.aqsh.main.aqshhome.HomeActivity;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.AppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ChatReceiverTest {
    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void chatMessagePushedOnTheBrokerMakesANotificationThatOpensHome() {
        Broker.start();
        AppDriver.SignIn user = new AppDriver().signIn();
        String topic = "push/PUSH_KEY_PLACEHOLDER";
        // The count is taken before initApp, so the wait below passes only on a subscription the
        // app makes after this point.
        int subscribed = Broker.subscriptions(topic);
        AppHelper.initApp(AppDriver.app());
        Services.run();
        assertTrue("the app subscribes", AppDriver.waitFor(() -> Broker.subscriptions(topic) > subscribed, 15000));

        // The chat is added only after the subscription is seen, so the app is listening when the
        // push arrives. The arguments 1 and 3 are passed to addChatFromWatch as they stand.
        AppDriver.server().addChatFromWatch(user.imei, 1, 3, "hello".getBytes(StandardCharsets.UTF_8));

        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppDriver.waitFor(() -> shadowOf(manager).size() > 0, 15000));
        // get(0) is the first notification posted. The wait above only guarantees that at least
        // one exists.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New message from Kid", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it, so the
        // target component and extras can be inspected.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        Notify data = tap.getParcelableExtra("data");
        assertEquals("New message from Kid", data.messageList.get(0).title);
    }
}
