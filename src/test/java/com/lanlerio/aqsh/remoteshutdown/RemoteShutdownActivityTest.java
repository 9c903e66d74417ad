/*
 * Runs the same confirm flow on three variants of the remote shutdown route: no PARAM, PARAM=2 and
 * PARAM=1. Each variant is expected to store its own command code, in that order. Every pass taps
 * the screen's OK, then the OK inside the confirmation dialog. It then waits for the server's
 * Command records to grow by one and for the success message to appear among the dialog texts.
 */
package com.lanlerio.aqsh.remoteshutdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ui.fun.Dialogs;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RemoteShutdownActivityTest {

    @Test
    public void shutdownPowerOnAndFactoryResetAreSentAfterConfirming() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        String[] routes = {"device/remoteShutdown", "device/remoteShutdown?PARAM=2", "device/remoteShutdown?PARAM=1"};
        String[] commands = {"D17", "D2", "D160"};
        for (int i = 0; i < routes.length; i++) {
            Activity screen = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://" + routes[i]));
            AppDriver.click(screen, R.id.btn_ok);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            // sent is an effectively final copy of i + 1 for the lambda, so one record is expected
            // after pass 0 and three after pass 2; kept.get(i) is the record that pass just added.
            int sent = i + 1;
            assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Command").size() == sent, 15000));
            List<Map<String, Object>> kept = AppDriver.server().records(signIn.imei, "Command");
            assertEquals(commands[i], kept.get(i).get("com"));
            assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(screen.getString(R.string.send_successfully)), 15000));
            screen.finish();
        }
    }
}
