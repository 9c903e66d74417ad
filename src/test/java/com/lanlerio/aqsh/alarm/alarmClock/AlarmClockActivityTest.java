package com.lanlerio.aqsh.alarm.alarmClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.activity.old.TMClockInfoSettingActivity;
import com.lanlerio.aqsh.alarm.alarmSetting.ClockSettingActivity;
import com.lanlerio.aqsh.ui.fun.Dialogs;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmClockActivityTest {

    @Test
    public void savedAlarmShowsAgainAfterReopeningAndItsSwitchTurnsThatSlotOff() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity clocks = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/clock"));
        RecyclerView list = clocks.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "ClockInfo").isEmpty()
                && ScreenHelp.loaded(clocks, "find"), 15000));

        // the second alarm, 07:30 every day
        ScreenHelp.row(list, 1).performClick();
        Activity setting = driver.next();
        assertTrue(setting instanceof ClockSettingActivity);
        ((WheelView) setting.findViewById(R.id.wv_hour)).setCurrentItem(7);
        ((WheelView) setting.findViewById(R.id.wv_min)).setCurrentItem(30);
        AppDriver.click(setting, R.id.tv_daily);
        AppDriver.click(setting, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(setting::isFinishing, 15000));
        Map<String, Object> saved = clockInfo(signIn);
        assertEquals("07:30", saved.get("clock2"));
        assertEquals("2", saved.get("clock2open"));
        assertEquals("2", saved.get("clock2type"));
        assertTrue(String.valueOf(AppDriver.server().records(signIn.imei, "Command").get(0).get("cmd")).contains("com=D21"));

        clocks.finish();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/clock"));
        RecyclerView shown = again.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> "07:30".contentEquals(((TextView) ScreenHelp.row(shown, 1).findViewById(R.id.item_tm_tv_time)).getText()), 15000));
        assertEquals(again.getString(R.string.everyday).trim(), ((TextView) ScreenHelp.row(shown, 1).findViewById(R.id.item_tm_tv_weeks)).getText().toString().trim());
        CompoundButton onOff = ScreenHelp.row(shown, 1).findViewById(R.id.item_tm_switch_compat);
        assertTrue(onOff.isChecked());

        // its switch turns the second alarm off, and only that one
        long now = SystemClock.uptimeMillis();
        onOff.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(AppDriver.waitFor(() -> "1".equals(String.valueOf(clockInfo(signIn).get("clock2open"))), 15000));
        assertEquals("00:00", clockInfo(signIn).get("clock3"));
        assertEquals("00:00", clockInfo(signIn).get("clock1"));
        AppDriver.waitFor(() -> !onOff.isChecked(), 2000);
        assertFalse(onOff.isChecked());

        // a one-time alarm at the time another alarm has is refused
        int sent = AppDriver.server().records(signIn.imei, "Command").size();
        ScreenHelp.row(shown, 2).performClick();
        Activity third = driver.next();
        ((WheelView) third.findViewById(R.id.wv_hour)).setCurrentItem(7);
        ((WheelView) third.findViewById(R.id.wv_min)).setCurrentItem(30);
        AppDriver.click(third, R.id.tv_once);
        AppDriver.click(third, R.id.btn_ok);
        assertTrue(Dialogs.texts().contains(third.getString(R.string.clock_can_not_repeat)));
        AppDriver.advance(500);
        assertEquals(sent, AppDriver.server().records(signIn.imei, "Command").size());
        assertEquals("00:00", clockInfo(signIn).get("clock3"));
    }

    @Test
    public void voiceReminderIsAddedAndListed() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "DD:2");
        Activity reminders = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/clock").putExtra("key_type", (byte) 1));
        RecyclerView list = reminders.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(reminders, "loadDataFromCache") && ScreenHelp.loaded(reminders, "find"), 15000));

        AppDriver.click(reminders, R.id.title_right_iv);
        Activity reminder = driver.next();
        assertTrue(reminder instanceof TMClockInfoSettingActivity);
        // with a voice, holding the record button and letting go records (too short to keep)
        AppDriver.click(reminder, R.id.cb_voice);
        ScreenHelp.touch(reminder.findViewById(R.id.btn_record));
        ((WheelView) reminder.findViewById(R.id.hour)).setCurrentItem(20);
        ((WheelView) reminder.findViewById(R.id.min)).setCurrentItem(15);
        AppDriver.click(reminder, R.id.layout_content);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).setText("Take medicine");
        Dialogs.clickText(reminder.getString(android.R.string.ok));
        // repeat: custom, on Mondays and Fridays
        AppDriver.click(reminder, R.id.layout_repeat);
        Dialog repeat = ShadowDialog.getLatestDialog();
        repeat.findViewById(R.id.diy).performClick();
        repeat.findViewById(R.id.monday).performClick();
        repeat.findViewById(R.id.friday).performClick();
        Dialogs.clickText(reminder.getString(R.string.ok));
        assertEquals(reminder.getString(R.string.diy), ((TextView) reminder.findViewById(R.id.tv_repeat)).getText().toString());
        AppDriver.click(reminder, R.id.title_right_btn);
        assertTrue(AppDriver.waitFor(reminder::isFinishing, 15000));
        Map<String, Object> saved = AppDriver.server().records(signIn.imei, "VoiceTMClock").get(0);
        assertEquals("20:15", saved.get("time"));
        assertEquals("Take medicine", saved.get("content"));
        assertEquals("3", String.valueOf(saved.get("type")));
        assertEquals("0100010", saved.get("week_days"));

        reminders.finish();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/clock").putExtra("key_type", (byte) 1));
        RecyclerView shown = again.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> shown.getAdapter().getItemCount() == 1, 15000));
        assertEquals("20:15", ((TextView) ScreenHelp.row(shown, 0).findViewById(R.id.item_tm_tv_time)).getText().toString());
    }

    /** On a phone set to Arabic the alarm time still goes to the server in ASCII digits. */
    @Test
    public void anAlarmSavedOnAPhoneSetToArabicReachesTheServerInAsciiDigits() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            Activity clocks = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/clock"));
            RecyclerView list = clocks.findViewById(R.id.swipe_target);
            assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "ClockInfo").isEmpty()
                    && ScreenHelp.loaded(clocks, "find"), 15000));
            ScreenHelp.row(list, 1).performClick();
            Activity setting = driver.next();
            ((WheelView) setting.findViewById(R.id.wv_hour)).setCurrentItem(7);
            ((WheelView) setting.findViewById(R.id.wv_min)).setCurrentItem(30);
            AppDriver.click(setting, R.id.tv_daily);
            AppDriver.click(setting, R.id.btn_ok);
            assertTrue(AppDriver.waitFor(setting::isFinishing, 15000));
            assertEquals("07:30", clockInfo(signIn).get("clock2"));
        } finally {
            Locale.setDefault(before);
        }
    }

    /** A new alarm (no clock given) for the second slot stays in that slot when its screen is recreated, as on rotation. */
    @Test
    public void newAlarmKeepsItsSlotWhenTheScreenIsRecreated() {
        AppDriver.SignIn signIn = new AppDriver().signIn();
        ActivityController<ClockSettingActivity> controller = Robolectric.buildActivity(ClockSettingActivity.class,
                Routers.resolve(AppDriver.app(), "SecurityGuard://device/alarmSetting").putExtra("PARAM2", 2)).setup();
        Activity setting = controller.recreate().get();
        ((WheelView) setting.findViewById(R.id.wv_hour)).setCurrentItem(8);
        ((WheelView) setting.findViewById(R.id.wv_min)).setCurrentItem(15);
        AppDriver.click(setting, R.id.tv_daily);
        AppDriver.click(setting, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(setting::isFinishing, 15000));
        assertEquals("08:15", clockInfo(signIn).get("clock2"));
    }

    private static Map<String, Object> clockInfo(AppDriver.SignIn signIn) {
        return AppDriver.server().records(signIn.imei, "ClockInfo").get(0);
    }
}
