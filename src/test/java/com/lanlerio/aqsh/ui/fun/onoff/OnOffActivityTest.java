/*
 * Drives the power on/off screen, where row 1 of the list is the power-on entry. The entry is
 * switched on, given a time through the wheel picker, and checked against the watch's "OnOff"
 * record and "Command" records. Reopening the screen must show the saved time with the switch on.
 * powerOn reads the watch's first "OnOff" record, so the checks rely on one record being created
 * and then updated.
 */
package com.lanlerio.aqsh.ui.fun.onoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.ui.fun.Dialogs;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnOffActivityTest {

    @Test
    public void powerOnTimeIsSwitchedOnSetAndShownAgain() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity onOff = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/onOff"));
        RecyclerView list = onOff.findViewById(R.id.recycler_view);
        // More than one item means row 1 exists before it is read.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() > 1, 15000));
        assertEquals(onOff.getString(R.string.onoff_on), ((TextView) ScreenHelp.row(list, 1).findViewById(R.id.tv_title)).getText().toString());

        ((CompoundButton) ScreenHelp.row(list, 1).findViewById(R.id.switch_compat)).setChecked(true);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "OnOff").isEmpty(), 15000));
        // The record is created by the toggle, with status "1" for on.
        assertEquals("1", powerOn(signIn).get("status"));
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "Command").isEmpty(), 15000));
        assertEquals("D151", AppDriver.server().records(signIn.imei, "Command").get(0).get("com"));
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(onOff.getString(R.string.send_successfully)), 15000));

        ScreenHelp.row(list, 1).findViewById(R.id.layout_content).performClick();
        // The picker is the most recent dialog. By the assertions below, item 6 gives hour "6" and
        // item 30 gives minute "30".
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(6);
        ((WheelView) picker.findViewById(R.id.min)).setCurrentItem(30);
        picker.findViewById(R.id.ok).performClick();
        // The minute field is "mint"; waiting on it covers the update, then the hour is read.
        assertTrue(AppDriver.waitFor(() -> "30".equals(powerOn(signIn).get("mint")), 15000));
        assertEquals("6", powerOn(signIn).get("hour"));
        // There is still only one record, so setting the time updated the existing record and
        // added none.
        assertEquals(1, AppDriver.server().records(signIn.imei, "OnOff").size());

        onOff.finish();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/onOff"));
        RecyclerView shown = again.findViewById(R.id.recycler_view);
        // Hour and minute are shown with two digits each, so 6 and 30 read "06:30".
        assertTrue(AppDriver.waitFor(() -> "06:30".contentEquals(((TextView) ScreenHelp.row(shown, 1).findViewById(R.id.tv_date2)).getText()), 15000));
        assertTrue(((CompoundButton) ScreenHelp.row(shown, 1).findViewById(R.id.switch_compat)).isChecked());
    }

    private static Map<String, Object> powerOn(AppDriver.SignIn signIn) {
        return AppDriver.server().records(signIn.imei, "OnOff").get(0);
    }
}
