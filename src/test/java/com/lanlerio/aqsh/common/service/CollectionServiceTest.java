/*
 * Checks that CollectionService, started along with the app's other services, runs in the
 * foreground. Its foreground notification must exist, carry a title ending in "is running" and be
 * attached to the service. tearDown stops every service started through Services.run.
 */
package com.lanlerio.aqsh.common.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.lanlerio.aqsh.utils.AppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionServiceTest {
    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void startedWithTheAppItGoesForegroundWithAnOngoingNotification() {
        // the app's other services start with it: they talk to the stand-ins on this machine
        AppDriver.server();
        AppHelper.initApp(AppDriver.app());
        Services.run();
        // Services.get gives the running instance. Null means the service was never started by
        // initApp and Services.run.
        CollectionService service = Services.get(CollectionService.class);
        assertNotNull(service);

        // The clock moves 5000 ms before the notification is read, so work the service schedules
        // within that span has run.
        AppDriver.advance(5000);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).endsWith("is running"));
        // Attached means the notification is bound to the service as its foreground one, not just
        // recorded as posted.
        assertTrue(shadowOf(service).isLastForegroundNotificationAttached());
    }
}
