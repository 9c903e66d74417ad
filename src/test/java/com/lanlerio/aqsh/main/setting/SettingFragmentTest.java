/*
 * Robolectric check of the Settings tab for a g36: every row of its list must start some screen,
 * and the header must open personal info. Setting the pull-to-refresh layout to refreshing must
 * end on its own within the wait, with the device list still filled. Rows are read by position, so
 * each row is found again after the previous click.
 */
package com.lanlerio.aqsh.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.personInfo.info.PersonalInfoActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** B8: the Settings tab lists the watch's settings; each opens its screen, the header the personal info, a pull reloads the watches. */
    @Test
    public void settingsListOpensEachSetting() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g36", null);
        HomeScreens.tab(home, 2);

        RecyclerView list = home.findViewById(R.id.swipe_target);
        int count = list.getAdapter().getItemCount();
        // More than three rows guards against a list that loaded only part of the settings.
        assertTrue(count > 3);
        for (int i = 0; i < count; i++) {
            // The label is kept only for the failure message.
            TextView label = HomeScreens.row(list, i).findViewById(R.id.label);
            HomeScreens.row(list, i).performClick();
            AppDriver.idle();
            Intent opened = HomeScreens.nextScreen(15000);
            assertNotNull("row " + i + " " + label.getText() + " opens nothing", opened);
        }

        AppDriver.click(home, R.id.ll_user_info);
        assertEquals(PersonalInfoActivity.class.getName(), HomeScreens.nextScreen(15000).getComponent().getClassName());

        SwipeToLoadLayout refresh = home.findViewById(R.id.refresh);
        // Starts a refresh by hand as a pull would; the list reload is what should end it.
        refresh.setRefreshing(true);
        assertTrue(AppDriver.waitFor(() -> !refresh.isRefreshing(), 15000));
        // After the reload the application still holds the account's watches.
        assertFalse(com.lanlerio.aqsh.application.AQSHApplication.getInstance().getDevices().isEmpty());
    }
}
