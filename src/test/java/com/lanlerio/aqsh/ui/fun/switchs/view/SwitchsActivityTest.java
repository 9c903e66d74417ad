/*
 * Turns off the switchs_qq switch of a watch whose sign-in flags include it, then saves. It checks
 * that a DeviceSwitch record with type "5" and status "0" reached the server, and that a reopened
 * screen shows the switch off. qqSwitch finds the switch by its row's text rather than by a fixed
 * position in the list.
 */
package com.lanlerio.aqsh.ui.fun.switchs.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchsActivityTest {
    /** The watch's flags give it a QQ switch (type 5), on until set otherwise. */
    @Test
    public void switchTurnedOffReachesTheServerAndIsReadBack() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "PH:1_QQ:1");
        Activity switches = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/toggleSetting"));
        CompoundButton qq = qqSwitch(switches);
        assertTrue(qq.isChecked());
        // The click only changes the screen; nothing reaches the server until btn_ok is pressed.
        qq.performClick();
        AppDriver.click(switches, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(in.imei, "DeviceSwitch").stream()
                .anyMatch(s -> "5".equals(s.get("type")) && "0".equals(s.get("status"))), 15000));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/toggleSetting"));
        assertTrue(AppDriver.waitFor(() -> !qqSwitch(again).isChecked(), 15000));
    }

    private static CompoundButton qqSwitch(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // Waits until at least one row is laid out. The result is not asserted, so an empty list
        // falls through to the AssertionError below.
        AppDriver.waitFor(() -> ScreenHelp.laidOut(list, 1), 15000);
        // Only attached child views are scanned, so a row that has not been laid out is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (ScreenHelp.texts(row).contains(activity.getString(R.string.switchs_qq))) {
                return row.findViewById(R.id.switch_compat);
            }
        }
        throw new AssertionError("no QQ row");
    }
}
