/*
 * Checks that the monitor screen sends a call-back number to the watch. Typing a number and
 * submitting must show the send-success dialog and store one "Command" record for the watch, with
 * the device id, D18 and the number. When the server marks the watch offline, the screen shows
 * send failed and nothing is stored until the watch is set online again, at which point the D18
 * command is there.
 */
package com.lanlerio.aqsh.ui.fun.monitor;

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

@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {

    @Test
    public void watchIsToldToCallTheNumberBack() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity monitor = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/monitor"));
        AppDriver.type(monitor, R.id.act_call_phone_ed_phone, "13800000009");
        AppDriver.click(monitor, R.id.act_call_phone_tv_submit);
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(monitor.getString(R.string.send_successfully)), 15000));
        // The whole cmd string is compared, so the parameter order and the device id must match
        // exactly.
        assertEquals("test?dev_id=" + signIn.did + "&com=D18&param1=13800000009",
                AppDriver.server().records(signIn.imei, "Command").get(0).get("cmd"));
    }

    @Test
    public void offlineWatchGetsTheCommandWhenItIsBack() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        AppDriver.server().setOnline(signIn.imei, false);
        Activity monitor = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/monitor"));
        AppDriver.type(monitor, R.id.act_call_phone_ed_phone, "13800000009");
        AppDriver.click(monitor, R.id.act_call_phone_tv_submit);
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(monitor.getString(R.string.send_failed)), 15000));
        assertTrue(AppDriver.server().records(signIn.imei, "Command").isEmpty());

        AppDriver.server().setOnline(signIn.imei, true);
        // There is no wait here: the command is expected to be stored as soon as setOnline(true)
        // returns.
        assertEquals("D18", AppDriver.server().records(signIn.imei, "Command").get(0).get("com"));
    }
}
