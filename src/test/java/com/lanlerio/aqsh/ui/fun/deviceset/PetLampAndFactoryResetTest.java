/*
 * Opens the settings list of a g72gra sign-in and triggers pet lamp, then factory reset. Each asks
 * for confirmation in a dialog and, once confirmed, sends one command: D147, then D43. The test
 * reads these back in order from the Command records. item scrolls through the list row by row to
 * find an entry by its label.
 */
package com.lanlerio.aqsh.ui.fun.deviceset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.ui.fun.Dialogs;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PetLampAndFactoryResetTest {

    @Test
    public void petLampAndFactoryResetAreSentAfterConfirming() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g72gra", null);
        Activity settings = driver.start(SettingActivity.class);
        RecyclerView items = settings.findViewById(R.id.swipe_target);

        item(items, settings.getString(R.string.pet_lamp)).performClick();
        AppDriver.idle();
        assertTrue(Dialogs.texts().contains(settings.getString(R.string.ensure_pet_lamp)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Exactly one Command record shows the pet lamp sent a single command. The reset later
        // makes it two, with the new one at index 1.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Command").size() == 1, 15000));
        assertEquals("D147", AppDriver.server().records(signIn.imei, "Command").get(0).get("com"));
        // The success text is awaited so the first send has finished before the reset item is
        // clicked.
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(settings.getString(R.string.send_success)), 15000));

        item(items, settings.getString(R.string.factory_default)).performClick();
        AppDriver.idle();
        assertTrue(Dialogs.texts().contains(settings.getString(R.string.ensure_default_factory)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Command").size() == 2, 15000));
        assertEquals("D43", AppDriver.server().records(signIn.imei, "Command").get(1).get("com"));
    }

    /** The row of the settings list that shows label, scrolled into view. */
    private static View item(RecyclerView items, String label) {
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view first because a RecyclerView keeps views only
            // for rows near the screen, and ScreenHelp.row looks a row up by position.
            items.scrollToPosition(i);
            View row = ScreenHelp.row(items, i);
            if (Dialogs.find(row, label) != null) {
                return row;
            }
        }
        // assertNotNull on null always fails, with a message naming the missing label. The return
        // after it is never reached, but Java still requires one.
        assertNotNull("no item " + label, null);
        return null;
    }
}
