/*
 * Hands MyFirebaseMessagingService a data message shaped as Firebase delivers it, and checks that
 * the push becomes exactly one notification whose text is the message title. create() and
 * startCommand(0, 1) run the service's onCreate, then onStartCommand with no flags and start id 1.
 */
package com.lanlerio.push.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.guardian.AppDriver;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Test
    public void dataMessageBodyBecomesTheAppsNotification() {
        AppDriver.SignIn user = new AppDriver().signIn();
        // This is built like the vendor push: for a did of d1, the body value is the JSON string
        // {"type":5,"did":"d1"}.
        String push = "{\"status\":\"1\",\"messageList\":[{\"title\":\"Kid: low battery\","
                + "\"body\":\"{\\\"type\\\":5,\\\"did\\\":\\\"" + user.did + "\\\"}\"}]}";

        // as Firebase delivers a data message
        Intent delivery = new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("body", push);
        Robolectric.buildService(MyFirebaseMessagingService.class, delivery).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // This is polled, so it passes when the notification is posted some time after
        // startCommand returns. A second notification makes the size 2, and the wait then ends
        // false.
        assertTrue(AppDriver.waitFor(() -> shadowOf(manager).size() == 1, 15000));
        // The title of the messageList entry is what the notification carries as EXTRA_TEXT, not
        // as its title.
        assertEquals("Kid: low battery", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
