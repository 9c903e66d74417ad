/*
 * Turns LBS on from the LBS screen and checks the server's "SetInfo" record for the watch. The
 * screen is then reopened to check it shows the kept value. The final count makes sure the change
 * updated the watch's single record instead of adding another.
 */
package com.lanlerio.aqsh.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
public class LBSActivityTest {

    @Test
    public void turningLbsOnIsKeptOnTheServer() {
        AppDriver driver = new AppDriver();
        String watch = driver.signIn().imei;
        Activity lbs = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/LBS"));
        // This waits until the server holds a "SetInfo" record for the watch before the switch is
        // read.
        AppDriver.waitFor(() -> !AppDriver.server().records(watch, "SetInfo").isEmpty(), 15000);
        Switch onOff = lbs.findViewById(R.id.act_lbs_sw_change);
        // The switch starts off for a fresh watch.
        assertFalse(onOff.isChecked());

        onOff.performClick();
        // After the click, the server's "lbsopen" becomes "2" in the first record, and the switch
        // shows checked only once that answer is back.
        assertTrue(AppDriver.waitFor(() -> "2".equals(AppDriver.server().records(watch, "SetInfo").get(0).get("lbsopen")), 15000));
        assertTrue(AppDriver.waitFor(onOff::isChecked, 15000));

        // opened again, the screen shows what the watch keeps
        lbs.finish();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/LBS"));
        assertTrue(AppDriver.waitFor(((Switch) again.findViewById(R.id.act_lbs_sw_change))::isChecked, 15000));
        // Exactly one "SetInfo" record: the toggle updated the existing one.
        assertEquals(1, AppDriver.server().records(watch, "SetInfo").size());
    }
}
