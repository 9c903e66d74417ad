/*
 * Drives the sedentary reminder screen: the switch is turned on and a week is picked in
 * WeekPickerActivity with the first and last rows cleared, then the setting is saved. The server's
 * "RemindSet" record is checked, and a freshly opened screen must read the same setting back.
 * row() scrolls before fetching a row so the row has a view.
 */
package com.lanlerio.aqsh.ui.fun.sedentaryRemind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SedentaryRemindActivityTest {

    @Test
    public void reminderOnWeekdaysIsSavedAndShownAgain() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity remind = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://SedentaryRemind"));
        // The switch is set only after the saved settings have loaded, so the loaded values are in
        // place before it changes.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(remind, "findRemindSet"), 15000));
        ((CompoundButton) remind.findViewById(R.id.switch_jz)).setChecked(true);

        // Saturday and Sunday off
        AppDriver.click(remind, R.id.layout_weeks);
        Activity weeks = driver.next();
        assertTrue(weeks instanceof WeekPickerActivity);
        RecyclerView days = weeks.findViewById(R.id.rv_week);
        row(days, 0).performClick();
        // Rows 0 and 6 are clicked to turn those two days off.
        row(days, 6).performClick();
        AppDriver.click(weeks, R.id.btn_ok);
        // Robolectric does not pass the picker's result back by itself, so its code and intent are
        // handed to the reminder screen by hand.
        shadowOf(remind).receiveResult(shadowOf(remind).getNextStartedActivityForResult().intent,
                shadowOf(weeks).getResultCode(), shadowOf(weeks).getResultIntent());
        assertEquals(remind.getString(R.string.sedentary_remind_weekday), ((TextView) remind.findViewById(R.id.layout_weeks).findViewById(R.id.tv_value)).getText().toString());

        AppDriver.click(remind, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "RemindSet").isEmpty(), 15000));
        Map<String, Object> saved = AppDriver.server().records(signIn.imei, "RemindSet").get(0);
        assertEquals("1", saved.get("isOpen"));
        // One character per row, with the clicked rows 0 and 6 as '0' and the rest as '1', gives
        // "0111110".
        assertEquals("0111110", saved.get("repStr"));
        // The start time was never touched, so it is still 09:00.
        assertEquals("09:00", saved.get("startTime"));

        // The first screen is finished and a new one opened, so the values shown next can only
        // come from the server.
        remind.finish();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://SedentaryRemind"));
        CompoundButton on = again.findViewById(R.id.switch_jz);
        assertTrue(AppDriver.waitFor(on::isChecked, 15000));
        assertEquals(again.getString(R.string.sedentary_remind_weekday), ((TextView) again.findViewById(R.id.layout_weeks).findViewById(R.id.tv_value)).getText().toString());
    }

    /**
     * The row is scrolled into view first, because RecyclerView only has views for positions that
     * are on screen.
     */
    private static android.view.View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        return ScreenHelp.row(list, position);
    }
}
