/*
 * On a g36 watch signed in with flag XL:1, touches the second time zone row and then the summer
 * time box. It expects command D155 with param1 %2B13, the URL-encoded form of +13. Reopening the
 * screen must show both the summer box and the second row checked, so both settings survive a new
 * load.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneSelectionActivityTest {
    /** Row 1 is GMT+12:00; summer time (flag XL) sends the zone one hour on. */
    @Test
    public void zoneWithSummerTimeIsSentAndShownWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "XL:1");
        Activity zones = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://setting/timezone"));
        RecyclerView list = zones.findViewById(R.id.act_timezone_rv_list);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(list, 2), 15000));
        // No confirm button is pressed: the command is expected once the zone row and the summer
        // box are touched.
        ScreenHelp.touch(list.getChildAt(1).findViewById(R.id.check));
        CompoundButton summer = zones.findViewById(R.id.time_zone_summer_season_check);
        ScreenHelp.touch(summer);
        assertTrue(AppDriver.waitFor(summer::isChecked, 15000));
        // Checked without waiting, since the wait above returns only after the summer box shows
        // checked.
        assertTrue(ScreenHelp.commandSent(in.imei, "com=D155&param1=%2B13"));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://setting/timezone"));
        RecyclerView rows = again.findViewById(R.id.act_timezone_rv_list);
        CompoundButton summerAgain = again.findViewById(R.id.time_zone_summer_season_check);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(rows, 2) && summerAgain.isChecked()
                && ((CompoundButton) rows.getChildAt(1).findViewById(R.id.check)).isChecked(), 15000));
    }
}
