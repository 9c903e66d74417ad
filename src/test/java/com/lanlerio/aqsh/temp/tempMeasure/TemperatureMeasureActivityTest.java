/*
 * Walks a watch with scheduled measuring and the temperature alert through the measuring screen
 * and its settings, against the fake server. A stored reading must show, and remote measure must
 * send its command. The auto measure, alert and timer screens must each write their own record.
 * The settings screen is then opened afresh, and each sub-screen must show what the server kept.
 * openRow starts a sub-screen from a row's name, settingsLoaded reads a private flag of
 * TempSettingActivity by reflection, and shows advances the clock before searching the window's
 * texts.
 */
package com.lanlerio.aqsh.temp.tempMeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.temp.tempSetting.TempSettingActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TemperatureMeasureActivityTest {
    /** A BT2 watch with scheduled measuring (TM) and the abnormal temperature alert (BW). */
    @Test
    public void measureAndTheThreeSettingsReachTheServerAndAreReadBack() {
        // these screens use ApiRequest's callbacks, which Retrofit runs on the main thread on Android
        System.setProperty("java.vm.name", "Dalvik");
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "TM:1_BW:1");
        // The reading is stamped with the current time in the yyyy-MM-dd HH:mm:ss form the record
        // uses.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        AppDriver.server().putRecord(in.imei, "BodyTemp", Map.of("bt", "36.6", "c_time", now, "type", "1"));
        Activity measure = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://tempMeasure"));
        assertTrue(AppDriver.waitFor(() -> shows(measure, "36.6 °C"), 15000));
        AppDriver.click(measure, R.id.act_temp_remote_measure);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(in.imei, "com=D185"), 15000));

        // settings: rows auto measure, scheduled measure, alert, unit
        AppDriver.click(measure, R.id.title_right_iv);
        Activity settings = driver.next();
        // Both conditions are needed: laidOut makes the row views exist for openRow, and
        // settingsLoaded means the rows will open their screens.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(settings.findViewById(R.id.swipe_target), 4)
                && settingsLoaded(settings), 15000));
        Activity auto = openRow(driver, settings, 0);
        AppDriver.click(auto, R.id.act_temp_measure_setting_time);
        AppDriver.click(auto, R.id.lib_tv_right);
        assertTrue(AppDriver.waitFor(auto::isFinishing, 15000));
        // A single tap on the time switch must reach the server as open = 1 in the first
        // BodytempSet record.
        assertEquals("1", AppDriver.server().records(in.imei, "BodytempSet").get(0).get("open"));

        Activity alarm = openRow(driver, settings, 2);
        // the alert screen shows what it kept, then what the server has: the user edits after both
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(alarm, "findBodyTempWarnSetInfo"), 15000));
        AppDriver.click(alarm, R.id.act_temp_alarm_switch);
        AppDriver.type(alarm, R.id.act_temp_et_phone, "13800138000");
        AppDriver.click(alarm, R.id.lib_tv_right);
        assertTrue(AppDriver.waitFor(alarm::isFinishing, 15000));
        assertEquals("13800138000", AppDriver.server().records(in.imei, "BodytempWarnSet").get(0).get("tel"));

        Activity timer = openRow(driver, settings, 1);
        RecyclerView slots = timer.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(slots, 2), 15000));
        slots.getChildAt(0).findViewById(R.id.temp_item_tv_setting_timer).performClick();
        Activity time = driver.next();
        AppDriver.click(time, R.id.act_temp_save);
        // Robolectric does not pass a finished activity's result back on its own, so the timer
        // screen is handed the time screen's result code and intent by hand.
        shadowOf(timer).receiveResult(time.getIntent(), shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        // The new slot must be at 00:00 and switched on; anyMatch allows other BodytempTimeSet
        // records to exist beside it.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(in.imei, "BodytempTimeSet").stream()
                .anyMatch(t -> "00:00".equals(t.get("time")) && "1".equals(t.get("open"))), 15000));

        // opened again, each screen shows what the server kept
        Activity settingsAgain = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://tempSetting"));
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(settingsAgain.findViewById(R.id.swipe_target), 4)
                && settingsLoaded(settingsAgain), 15000));
        Activity autoAgain = openRow(driver, settingsAgain, 0);
        assertTrue(((Switch) autoAgain.findViewById(R.id.act_temp_measure_setting_time)).isChecked());
        Activity alarmAgain = openRow(driver, settingsAgain, 2);
        assertTrue(AppDriver.waitFor(() -> shows(alarmAgain, "13800138000")
                && ((Switch) alarmAgain.findViewById(R.id.act_temp_alarm_switch)).isChecked(), 15000));
        Activity timerAgain = openRow(driver, settingsAgain, 1);
        assertTrue(AppDriver.waitFor(() -> shows(timerAgain, "00:00"), 15000));
    }

    /** Taps the name of a settings row and starts the screen it opens. */
    private static Activity openRow(AppDriver driver, Activity settings, int row) {
        RecyclerView rows = settings.findViewById(R.id.swipe_target);
        // The row is looked up by child index, so it must be laid out; an index past the laid-out
        // children gives null and a NullPointerException here.
        View name = rows.getChildAt(row).findViewById(R.id.temp_item_tv_name);
        name.performClick();
        return driver.next();
    }

    /** The settings screen has the auto measuring settings from the server: it opens that row only then. */
    private static boolean settingsLoaded(Activity settings) {
        try {
            // A missing field or refused access is rethrown as IllegalStateException, which ends
            // the test with the reflective cause.
            Field loaded = TempSettingActivity.class.getDeclaredField("settingsLoaded");
            loaded.setAccessible(true);
            return loaded.getBoolean(settings);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean shows(Activity activity, String text) {
        // The clock is advanced on every poll so the screen can update between checks.
        AppDriver.advance(20);
        return ScreenHelp.texts(activity.getWindow().getDecorView()).contains(text);
    }
}
