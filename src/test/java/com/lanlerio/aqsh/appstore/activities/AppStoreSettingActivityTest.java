/*
 * Checks the store settings screen, opened from the store's title icon. openStore's DidSet has
 * up_open, flow_open and d_un_open all "0", so the auto upgrade switch starts off. Turning it on
 * and saving must change up_open to "1" on the server and leave the other two at "0".
 */
package com.lanlerio.aqsh.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Switch;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStoreSettingActivityTest {

    @After
    public void emptyTheStore() {
        AppDriver.server().clearCatalog("DsApp");
        AppDriver.server().clearCatalog("DsAppCategory");
    }

    /** H3: the store's settings show what the watch holds and save a change to it. */
    @Test
    public void settingsShowTheWatchsAndSaveAChange() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "SY:1");
        Activity store = AppStoreActivityTest.openStore(driver, signIn);
        AppDriver.click(store, R.id.title_right_iv);
        Activity settings = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(settings instanceof AppStoreSettingActivity);
        Switch autoUpgrade = settings.findViewById(R.id.act_app_store_setting_sw_auto_upgrade);
        assertTrue(!autoUpgrade.isChecked());

        autoUpgrade.performClick();
        AppDriver.click(settings, R.id.title_right_btn);
        // The wait is on the server's DidSet record, so the save has arrived before the other
        // fields are checked as unchanged.
        assertTrue(AppDriver.waitFor(() -> "1".equals(AppDriver.server().records(signIn.imei, "DidSet").get(0).get("up_open")), 15000));
        Map<String, Object> set = AppDriver.server().records(signIn.imei, "DidSet").get(0);
        assertEquals("0", set.get("flow_open"));
        assertEquals("0", set.get("d_un_open"));
        driver.snap(settings, "app-store-settings");
    }
}
