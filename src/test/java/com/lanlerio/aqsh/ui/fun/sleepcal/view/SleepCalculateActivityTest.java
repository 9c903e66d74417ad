/*
 * Drives the sleep period setting from start to end. It waits for the screen's settings load,
 * opens the period dialog found under the "SLEEPTIME" tag, feeds in the begin and end times as if
 * the time picker had returned them, and confirms. It then checks that the server's HealthSet
 * record holds the joined period with sleepopen "2" and that command D15 went to the watch. Last,
 * a newly opened screen must show the period with its switch on.
 */
package com.lanlerio.aqsh.ui.fun.sleepcal.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SleepCalculateActivityTest {
    @Test
    public void sleepPeriodIsSentToTheWatchStoredAndShownWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity sleep = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/health/sleep_setting"));
        // Nothing is touched until the screen reports findHealthSettingInfo as loaded, within 15
        // seconds.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(sleep, "findHealthSettingInfo"), 15000));
        AppDriver.click(sleep, R.id.layout_sleep_cal_time_slot);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) sleep).getSupportFragmentManager().findFragmentByTag("SLEEPTIME");
        // the begin and end buttons open the time picker; what it picks comes back as a result
        dialog.getDialog().findViewById(R.id.sleep_time_slot_begin_01).performClick();
        // getNextStartedActivity takes the picker's intent off the started queue, and
        // receiveResult hands "21:30" back as though that screen had finished with RESULT_OK. No
        // picker screen is ever created.
        Shadows.shadowOf(sleep).receiveResult(Shadows.shadowOf(sleep).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", "21:30"));
        dialog.getDialog().findViewById(R.id.sleep_time_slot_end_01).performClick();
        Shadows.shadowOf(sleep).receiveResult(Shadows.shadowOf(sleep).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", "06:45"));
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
        // The begin and end times are stored joined by a dash, so "21:30" and "06:45" become
        // "21:30-06:45".
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(in.imei, "HealthSet").stream()
                .anyMatch(h -> "21:30-06:45".equals(h.get("sleeptime")) && "2".equals(h.get("sleepopen"))), 15000));
        assertTrue(ScreenHelp.commandSent(in.imei, "com=D15"));

        // A second screen on the same route must read the saved values back, since it keeps
        // nothing from the first.
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/health/sleep_setting"));
        TextView period = again.findViewById(R.id.sleep_cal_tv_time_slot);
        assertTrue(AppDriver.waitFor(() -> "21:30-06:45".equals(period.getText().toString())
                && ((CompoundButton) again.findViewById(R.id.switch_compat)).isChecked(), 15000));
    }
}
