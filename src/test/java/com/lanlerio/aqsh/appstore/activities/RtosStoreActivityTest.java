/*
 * Installs an app from the RTOS store on the watch's side of the app, end to end against
 * AppDriver's server. It signs in with a "g36" watch and the "RT:1" config, seeds one "Rtos"
 * catalog entry, opens the store from the settings list and checks the single row reads as not
 * installed. It then opens that row's details, taps install and checks both the button text and
 * the server's "RtosApp" record. Reopening the store list shows the row's new status. The @After
 * step clears the seeded catalog.
 */
package com.lanlerio.aqsh.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.ui.fun.deviceset.SettingActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RtosStoreActivityTest {

    /**
     * The catalog is filled through the static AppDriver.server(), so clearing it after each test
     * keeps this entry from showing up in any test that runs later.
     */
    @After
    public void emptyTheStore() {
        AppDriver.server().clearCatalog("Rtos");
    }

    /** H4: the watch's settings open the RTOS store; an app is installed on the watch from its details. */
    @Test
    public void rtosAppIsInstalledFromItsDetails() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "RT:1");
        // "isinstall" 0 is what makes the row read rtos_store_un_install at the first status
        // check; "status" 1 is passed as the server gives it.
        AppDriver.server().putCatalog("Rtos", Map.of("app_uid", "h14.timer", "name_cn", "Timer", "descr", "Counts down",
                "status", 1, "isinstall", 0));
        Activity settings = driver.start(SettingActivity.class);
        // The settings row is found by its visible label in swipe_target. The click only asks for
        // a screen, so the next line takes the queued intent and starts it.
        AppStoreActivityTest.item(settings.findViewById(R.id.swipe_target), settings.getString(R.string.app_store2)).performClick();
        Activity store = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(store instanceof RtosStoreActivity);
        RecyclerView apps = store.findViewById(R.id.rv_applist);
        // The list loads asynchronously, so the test waits until the adapter holds exactly the one
        // seeded app rather than reading an empty list.
        assertTrue(AppDriver.waitFor(() -> apps.getAdapter().getItemCount() == 1, 15000));
        View timer = HomeScreens.row(apps, 0);
        assertEquals("Timer", text(timer, R.id.tv_name_rtos_list));
        assertEquals(store.getString(R.string.rtos_store_un_install), text(timer, R.id.tv_rtos_status));

        timer.performClick();
        Activity details = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(details instanceof RtosStoreDetailActivity);
        View install = details.findViewById(R.id.tv_install);
        assertEquals(details.getString(R.string.act_app_store_txt_install), text(details.getWindow().getDecorView(), R.id.tv_install));
        // After the tap, the button's text must change to app_store_txt_uninstall within 15 s.
        // Only then is the server's first "RtosApp" record for the watch's imei expected to carry
        // "isinstall" as the string "1".
        install.performClick();
        assertTrue(AppDriver.waitFor(() -> details.getString(R.string.app_store_txt_uninstall)
                .equals(text(details.getWindow().getDecorView(), R.id.tv_install)), 15000));
        assertEquals("1", AppDriver.server().records(signIn.imei, "RtosApp").get(0).get("isinstall"));
        driver.snap(details, "rtos-store-detail");

        // the list, shown again, has it from the server
        details.finish();
        // A fresh store screen is started after the details screen finishes. Its status column now
        // reads app_control_enable, which comes from the server and not from the earlier tap.
        Activity again = driver.start(RtosStoreActivity.class);
        RecyclerView list = again.findViewById(R.id.rv_applist);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1, 15000));
        assertEquals(again.getString(R.string.app_control_enable), text(HomeScreens.row(list, 0), R.id.tv_rtos_status));
    }

    /**
     * The view must exist and be a TextView. A missing id gives null and fails with a
     * NullPointerException, which makes the test fail.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
