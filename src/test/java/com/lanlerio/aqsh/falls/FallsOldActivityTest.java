/*
 * Turns on the fall alert on the falls screen and checks that the choice reaches the server and is
 * read back. The test waits for the screen's load to finish, toggles the alert switch, and checks
 * the server's "TumbleSwitch" record. A second screen opened afterwards must show the alert on and
 * calls still off.
 */
package com.lanlerio.aqsh.falls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FallsOldActivityTest {
    @Test
    public void fallAlertTurnedOnReachesTheServerAndIsReadBack() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity falls = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/falls"));
        Switch alert = falls.findViewById(R.id.switch_compat);
        // The switch is read only after ScreenHelp.loaded reports the "findReminderAction" load
        // done. Until then its unchecked state could be just the layout default.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(falls, "findReminderAction"), 15000));
        assertFalse(alert.isChecked());
        ScreenHelp.touch(alert);
        assertTrue(AppDriver.waitFor(alert::isChecked, 15000));
        // Only the alert changed: "warn_flag" must be "1" while "call_flag" stays "0".
        assertTrue(AppDriver.server().records(in.imei, "TumbleSwitch").stream()
                .anyMatch(t -> "1".equals(t.get("warn_flag")) && "0".equals(t.get("call_flag"))));

        // The first screen is left open. The second one takes its state from the server's record.
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/falls"));
        Switch alertAgain = again.findViewById(R.id.switch_compat);
        assertTrue(AppDriver.waitFor(alertAgain::isChecked, 15000));
        assertFalse(((Switch) again.findViewById(R.id.switch_calls)).isChecked());
    }
}
