/*
 * Checks that the night mode switch is stored on the server and read back. With nothing stored,
 * the switch starts checked. One click must write a DeviceSwitch record. A second, fresh screen
 * must then show the switch unchecked.
 */
package com.lanlerio.aqsh.activity.nightmode;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NightModeActivityTest {
    @Test
    public void nightModeTurnedOffIsStoredAsSwitch10AndReadBack() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "QQ:1");
        Activity night = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://nightmode"));
        Switch nightSwitch = night.findViewById(R.id.switch_night);
        // with nothing stored the watch's night mode shows as on
        assertTrue(AppDriver.waitFor(nightSwitch::isChecked, 15000));
        AppDriver.click(night, R.id.switch_night);
        // The wait is on the server record, not on the view. A record with type "10" and status
        // "0" proves the click reached the server.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(in.imei, "DeviceSwitch").stream()
                .anyMatch(s -> "10".equals(s.get("type")) && "0".equals(s.get("status"))), 15000));

        // A new activity has to load the state again, so an unchecked switch here shows the stored
        // value was read back rather than kept in the old view.
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://nightmode"));
        Switch againSwitch = again.findViewById(R.id.switch_night);
        assertTrue(AppDriver.waitFor(() -> !againSwitch.isChecked(), 15000));
    }
}
