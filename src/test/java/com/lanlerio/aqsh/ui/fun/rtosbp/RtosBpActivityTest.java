/*
 * Checks the older dial switcher against the catalog that RtosBpNewActivityTest.putFaces seeds.
 * The list must show both faces, and using Cat must send "dial h14.cat" to the watch while its row
 * turns to a disabled switching state. After 15 s the server must hold one Dial record with status
 * 0. The @After method clears both catalogs so the faces do not leak into other tests.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RtosBpActivityTest {

    @After
    public void emptyTheMarket() {
        AppDriver.server().clearCatalog("DialClass");
        AppDriver.server().clearCatalog("Dial");
    }

    /** H6: the old dial switcher lists the faces; using one sends it to the watch, which then shows it switching. */
    @Test
    public void usingAFaceSendsItToTheWatch() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "BP:2");
        RtosBpNewActivityTest.putFaces();
        Activity dials = driver.start(RtosBpActivity.class);
        RecyclerView list = dials.findViewById(R.id.rv_rtos_bp);
        // putFaces seeds two faces, Cat and Tiger, so the list is complete at 2.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2, 15000));
        View cat = HomeScreens.row(list, 0);
        assertEquals("Cat", RtosBpNewActivityTest.text(cat, R.id.tv_name_rtos_list));
        assertEquals(dials.getString(R.string.rtos_bp_use), RtosBpNewActivityTest.text(cat, R.id.tv_bp_status));

        cat.findViewById(R.id.tv_bp_status).performClick();
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(signIn.imei, "dial h14.cat"), 15000));
        assertTrue(AppDriver.waitFor(() -> dials.getString(R.string.rtos_bp_changeing)
                .equals(RtosBpNewActivityTest.text(HomeScreens.row(list, 0), R.id.tv_bp_status)), 15000));
        View switching = HomeScreens.row(list, 0);
        assertFalse(switching.findViewById(R.id.tv_bp_status).isEnabled());
        // the list, read again, has it from the server
        AppDriver.advance(15000);
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Dial").size() == 1, 15000));
        // The status is read through Number because the record's numeric type is not fixed.
        assertEquals(0, ((Number) AppDriver.server().records(signIn.imei, "Dial").get(0).get("status")).intValue());
        driver.snap(dials, "rtos-bp");
    }
}
