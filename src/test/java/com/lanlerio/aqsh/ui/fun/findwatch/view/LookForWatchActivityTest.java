/*
 * Checks the find-watch flow: pressing the button and confirming must show the send-success
 * message and leave a D12 command as the first Command record for the watch.
 */
package com.lanlerio.aqsh.ui.fun.findwatch.view;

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
public class LookForWatchActivityTest {

    @Test
    public void watchIsToldToRingAfterConfirming() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity find = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/findWatch"));
        AppDriver.click(find, R.id.btn_look_for_watch);
        Dialogs.clickText(find.getString(R.string.ok));
        // Dialogs.texts is polled because the success text appears only after the command has gone
        // out.
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(find.getString(R.string.look_for_watch_send_success)), 15000));
        // get(0) reads the first command stored for the watch, which here is the one this tap
        // sent.
        assertEquals("D12", AppDriver.server().records(signIn.imei, "Command").get(0).get("com"));
    }
}
