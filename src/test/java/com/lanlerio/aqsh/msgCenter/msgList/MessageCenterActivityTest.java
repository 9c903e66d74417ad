/*
 * Checks the alarm message center against the fake server. Two alarms of the same type are added
 * for the signed-in watch, so the center's first row must show an unread count of 2. Tapping that
 * row must open AlarmInfoTypeActivity, titled with the SOS item string. The opened list is then
 * checked for a second row, and its row texts must not contain the words label or data.
 */
package com.lanlerio.aqsh.msgCenter.msgList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.msgCenter.msgType.AlarmInfoTypeActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    @Test
    public void newSosAlarmsAreCountedAndTheirRowOpensTheSosListARowEach() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();
        AppDriver.server().addAlarm(user.imei, "00010000", "SOS pressed");
        AppDriver.server().addAlarm(user.imei, "00010000", "SOS pressed again");

        Activity center = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/alarmInfo"));
        RecyclerView rows = center.findViewById(R.id.recycler_view);
        // row 0 is SOS
        assertTrue(AppDriver.waitFor(() -> "2".contentEquals(((TextView) ScreenHelp.row(rows, 0).findViewById(R.id.unread)).getText()), 15000));

        ScreenHelp.row(rows, 0).performClick();
        Activity sos = driver.next();
        assertTrue(sos instanceof AlarmInfoTypeActivity);
        assertEquals(center.getString(R.string.device_alarm_item_sos), ((TextView) sos.findViewById(R.id.title_bar_title)).getText().toString());
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(sos).contains("SOS"), 15000));
        // each alarm a row of its own, with no placeholder words
        RecyclerView alarms = sos.findViewById(R.id.recycler_view);
        ScreenHelp.row(alarms, 1);
        // texts gathers the strings shown in the list's rows, and neither word may appear among
        // them.
        assertFalse(ScreenHelp.texts(alarms).contains("label"));
        assertFalse(ScreenHelp.texts(alarms).contains("data"));
    }
}
