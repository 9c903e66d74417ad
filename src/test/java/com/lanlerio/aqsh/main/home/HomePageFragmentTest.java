/*
 * Robolectric check of the elder home page for a g601x: a position is reported on the fake server
 * before home starts. Home forwards to the elder home, whose page is polled until the location
 * date is filled, and whose battery text must end with a percent sign. Every row of both function
 * grids is then clicked in turn and must start some screen, with the row's label in the failure
 * message.
 */
package com.lanlerio.aqsh.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.main.aqshhome.HomeOldActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    /** B4: the elder home page shows the watch's last position and battery; every function of its grid opens its screen. */
    @Test
    public void homePageShowsPositionAndEveryFunctionOpens() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g601x", null);
        // The position is reported before home starts so the page's first load already finds it.
        AppDriver.server().reportPosition(signIn.imei, 22.54, 113.95, null);
        Activity home = driver.start(signIn.home);
        // The normal home forwards to the elder home; the forwarded intent is started and replaces
        // home.
        home = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(home instanceof HomeOldActivity);
        // A final copy is needed because home is reassigned above and the lambda cannot capture
        // it.
        Activity page = home;
        AppDriver.waitFor(() -> ((TextView) page.findViewById(R.id.main_frag_tv_location_date)).getText().length() > 0, 15000);
        assertTrue(((TextView) home.findViewById(R.id.main_frag_tv_device_battery)).getText().toString().endsWith("%"));

        for (int list : new int[]{R.id.main_frag_recycler_device_func, R.id.main_frag_recycler_device_other_func}) {
            RecyclerView functions = home.findViewById(list);
            for (int i = 0; i < functions.getAdapter().getItemCount(); i++) {
                android.view.View row = HomeScreens.row(functions, i);
                // The two grids use different label views: device names in the first, function
                // labels in the second.
                String label = ((TextView) row.findViewById(list == R.id.main_frag_recycler_device_func
                        ? R.id.main_frag_tv_device_name : R.id.main_frag_tv_func_label)).getText().toString();
                // laterTap is called before each click so the tap's follow-up runs as this row
                // opens its screen.
                AppDriver.laterTap();
                row.performClick();
                Intent opened = HomeScreens.nextScreen(15000);
                // Only that some screen opens is checked; which one is not.
                assertNotNull(label + " opens nothing", opened);
            }
        }
    }
}
