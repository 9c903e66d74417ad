/*
 * Drives the do-not-disturb screen from sign-in to reload under Robolectric. The test waits for
 * the settings to load, opens the first slot's time chooser, picks a time span and five days, and
 * hands the chooser's result back to the first screen by hand. It then checks the SetInfo record
 * the server holds, and reopens the screen to see the saved span and the weekday label read back.
 */
package com.lanlerio.aqsh.ui.fun.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DndActivity1Test {

    @Test
    public void classTimeOnWeekdaysIsSavedAndShownAgain() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "DC:2");
        Activity dnd = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/dnd"));
        RecyclerView slots = dnd.findViewById(R.id.recycler_view);
        // Waiting for a SetInfo record first means the server already holds the record that
        // setInfo later reads at index 0.
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "SetInfo").isEmpty(), 15000));
        // The row is clicked only once ScreenHelp reports both named loads finished, so the click
        // acts on a list built from the server's settings.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(dnd, "loadSettingInfo") && ScreenHelp.loaded(dnd, "findSettingInfo"), 15000));

        ScreenHelp.row(slots, 0).performClick();
        Activity choose = driver.next();
        assertTrue(choose instanceof DndChooseDateActivity);
        ((WheelView) choose.findViewById(R.id.hour)).setCurrentItem(8);
        ((WheelView) choose.findViewById(R.id.hour2)).setCurrentItem(11);
        ((WheelView) choose.findViewById(R.id.min2)).setCurrentItem(30);
        ViewGroup days = choose.findViewById(R.id.layout);
        // The first five children of the day layout are clicked; with those clicks the saved value
        // is expected to end in 0111110.
        for (int i = 0; i < 5; i++) {
            days.getChildAt(i).performClick();
        }
        AppDriver.click(choose, R.id.btn_ok);
        assertTrue(choose.isFinishing());
        // Robolectric records the chooser's result without calling the first screen back, so the
        // result is delivered here together with the intent the first screen started.
        shadowOf(dnd).receiveResult(shadowOf(dnd).getNextStartedActivityForResult().intent,
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        // Wheel positions 8, 11 and 30 come back as 08, 11 and 30; the start minute wheel is left
        // as it was and is expected to give 00.
        assertTrue(AppDriver.waitFor(() -> "08:00-11:30-0111110".equals(setInfo(signIn).get("new_dnd1")), 15000));
        assertEquals("2", setInfo(signIn).get("new_dnd1_open"));

        dnd.finish();
        // A fresh screen is started so the row is drawn from the stored settings rather than from
        // the one that was edited.
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/dnd"));
        RecyclerView shown = again.findViewById(R.id.recycler_view);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.row(shown, 0).findViewById(R.id.data) != null
                && "08:00 - 11:30".contentEquals(((TextView) ScreenHelp.row(shown, 0).findViewById(R.id.data)).getText()), 15000));
        assertEquals(again.getString(R.string.clock_weekday), ((TextView) ScreenHelp.row(shown, 0).findViewById(R.id.tv_week)).getText().toString());
    }

    /**
     * Returns the first SetInfo record for the watch; call it only after a record exists, as
     * get(0) throws on an empty list.
     */
    private static Map<String, Object> setInfo(AppDriver.SignIn signIn) {
        return AppDriver.server().records(signIn.imei, "SetInfo").get(0);
    }
}
