/*
 * Checks that an outgoing call keeps ForegroundService in the foreground. The call is dialled
 * through the jf/dial route and the watch answers. Once call_time_tips shows, the service must
 * exist with a foreground notification whose text is the video_chat_title string. After hanging
 * up, ForegroundService.isRunning must be false. Services.run() comes after each of these state
 * changes and before the service is looked at.
 */
package com.lanlerio.jccall.jcutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.view.View;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.github.mzule.activityrouter.router.Routers;
import com.juphoon.cloud.JCStandIn;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {
    /**
     * JUnit runs this after every test, also when an assertion fails before the hang-up, so
     * services from a call left open do not reach the next test.
     */
    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void juphoonCallKeepsTheAppInTheForegroundUntilItEnds() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:3");
        Routers.open(AppDriver.app(), "SecurityGuard://jf/dial");
        AppDriver.click(driver.next(), R.id.act_pre_video_chat_zxw_btn_dial);
        Activity call = driver.awaitNext(15000);
        // This is checked once, not polled: remoteAnswer must already give true by the time
        // awaitNext has handed back the call screen.
        assertTrue(JCStandIn.remoteAnswer(in.imei));
        View time = call.findViewById(R.id.call_time_tips);
        assertTrue(AppDriver.waitFor(() -> time.getVisibility() == View.VISIBLE, 15000));

        Services.run();
        ForegroundService service = Services.get(ForegroundService.class);
        assertNotNull(service);
        // Robolectric's service shadow records the last notification passed to startForeground, so
        // this is what the system shows while the call lasts.
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals(call.getString(R.string.video_chat_title), ongoing.extras.getString(Notification.EXTRA_TEXT));

        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
        Services.run();
        assertFalse(ForegroundService.isRunning);
    }
}
