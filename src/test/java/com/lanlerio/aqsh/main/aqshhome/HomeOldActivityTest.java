/*
 * Robolectric check that a watch on the elder UI, signed in as a g601x with "GS:1", never stays on
 * the normal home. The normal home is started, must already be finishing, and its next screen is
 * started as the elder home. Its four tab pages are then found among the activity's fragments by
 * class, its title shows the watch's name, and the map card switches to the Location tab.
 */
package com.lanlerio.aqsh.main.aqshhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.main.MainActivity;
import com.lanlerio.aqsh.main.home.HomePageFragment;
import com.lanlerio.aqsh.main.me.MeFragment;
import com.lanlerio.aqsh.map.MapFragment;
import com.lanlerio.aqsh.ui.fun.health.NewHealthFragment;
import com.lanlerio.common.tabLayout.CommonTabLayout;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeOldActivityTest {

    /** B2: a watch on the elder UI sends home on to the elder home: Home, Health, Location (with the watch's GSM signal) and Me; the map card opens Location. */
    @Test
    public void elderWatchGetsTheElderHome() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g601x", "GS:1");
        Activity home = driver.start(signIn.home);
        // Home hands over at once, so it is finishing right after start.
        assertTrue(home.isFinishing());
        Activity elder = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(elder instanceof HomeOldActivity);

        CommonTabLayout tabs = elder.findViewById(R.id.main_tab_layout);
        // One tab view per page, four in all.
        assertEquals(4, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
        Class<?>[] pages = {HomePageFragment.class, NewHealthFragment.class, MapFragment.class, MeFragment.class};
        for (Class<?> page : pages) {
            // The class name is the failure message, so a missing page is named in the report.
            assertTrue(page.getSimpleName(), ((HomeOldActivity) elder).getSupportFragmentManager().getFragments().stream().anyMatch(page::isInstance));
        }
        assertEquals("Kid", ((TextView) elder.findViewById(R.id.home_title_bar_tv_name)).getText().toString());

        AppDriver.click(elder, R.id.main_frag_rl_map_info);
        // Tabs count from zero, so index 2 is Location, the third of the four pages.
        assertEquals(2, ((MainActivity<?>) elder).getCurrentTab());
    }
}
