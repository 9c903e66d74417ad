/*
 * Covers the daily use time limit screen, reached from a home item that reads the watch's settings
 * first. Each test seeds a DidSet record with the system version and one DsApp catalog app through
 * versionAndAnApp. It then opens the page and waits until the switch is enabled and the daily text
 * is filled, the sign that the page has its data. The first test turns the limit on, picks 1 h 30
 * min and one app, saves and reads the DidAppUseTime record. The second cancels its edits and
 * saves again, and the third reaches the page from the Settings tab. The @After method empties the
 * DsApp catalog so the seeded app does not carry into other tests.
 */
package com.lanlerio.aqsh.ui.fun.usetimelimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.appstore.activities.AppStoreActivityTest;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.main.device.AppStoreItem2;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UseTimeLimitActivityTest {

    @After
    public void emptyTheCatalog() {
        AppDriver.server().clearCatalog("DsApp");
    }

    @Test
    public void dailyLimitIsSetForAChosenApp() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        versionAndAnApp(signIn.imei);

        // from the home item, which reads the watch's settings first
        new AppStoreItem2(AppDriver.app()).open();
        // The item starts the page itself, so the test takes whichever screen starts next and
        // checks its type.
        Activity limit = driver.awaitNext(15000);
        assertTrue(limit instanceof UseTimeLimitActivity);
        CompoundButton on = limit.findViewById(R.id.switch_useTimeLimit);
        TextView daily = limit.findViewById(R.id.tv_useTimeLimit);
        // the apps, then the limit never set (off, 1 h a day)
        assertTrue(AppDriver.waitFor(() -> on.isEnabled() && daily.getText().length() > 0, 15000));
        // A limit that was never saved starts off.
        assertFalse(on.isChecked());

        // on, 1 h 30 min a day, for the games
        on.performClick();
        // Turning the switch on shows the row that opens the time picker.
        assertTrue(limit.findViewById(R.id.rl_useTime).isShown());
        AppDriver.click(limit, R.id.rl_useTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the dialog's hours and minutes; 1 and 30 come back in the saved record
        // as 90 minutes.
        picker.updateTime(1, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // The chosen time is shown through the use_time_everyday string, with "1 h 30 min" filled
        // in.
        assertEquals(limit.getString(R.string.use_time_everyday, "1 h 30 min"), ((TextView) limit.findViewById(R.id.tv_useTimeLimit)).getText().toString());
        RecyclerView apps = limit.findViewById(R.id.rv_app);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(apps, 1), 15000));
        View games = null;
        // The row is matched by the app's catalog name. If none matches, games stays null and the
        // next line throws.
        for (int i = 0; i < apps.getChildCount(); i++) {
            if (ScreenHelp.texts(apps.getChildAt(i)).contains("Limit games")) {
                games = apps.getChildAt(i).findViewById(R.id.cb_limit);
            }
        }
        // The box is put in the pressed state, as a finger would leave it, before the click.
        games.setPressed(true);
        games.performClick();
        AppDriver.click(limit, R.id.tv_save);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "DidAppUseTime").isEmpty(), 15000));
        Map<String, Object> saved = AppDriver.server().records(signIn.imei, "DidAppUseTime").get(0);
        // The saved record has open "1" for on, times in minutes, and app_uid_list holding the
        // ticked app's app_uid.
        assertEquals("1", saved.get("open"));
        assertEquals("90", saved.get("times"));
        assertEquals("com.watch.limitgames", saved.get("app_uid_list"));
        // ll_control is shown while there are unsaved edits, as the cancel test checks, and must
        // hide once the save is done.
        assertTrue(AppDriver.waitFor(() -> !limit.findViewById(R.id.ll_control).isShown(), 15000));
    }

    /** Cancel puts back what was saved: the switch, and the apps ticked, so a later save sends the saved state. */
    @Test
    public void cancelPutsTheEditsBack() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        versionAndAnApp(signIn.imei);
        new AppStoreItem2(AppDriver.app()).open();
        Activity limit = driver.awaitNext(15000);
        CompoundButton on = limit.findViewById(R.id.switch_useTimeLimit);
        TextView daily = limit.findViewById(R.id.tv_useTimeLimit);
        assertTrue(AppDriver.waitFor(() -> on.isEnabled() && daily.getText().length() > 0, 15000));
        on.performClick();
        RecyclerView apps = limit.findViewById(R.id.rv_app);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(apps, 1), 15000));
        // The seeded catalog has one app, so the first laid-out row is that app's row.
        CompoundButton games = apps.getChildAt(0).findViewById(R.id.cb_limit);
        games.setPressed(true);
        games.performClick();
        // The box is released again after the click.
        games.setPressed(false);
        assertTrue(limit.findViewById(R.id.ll_control).isShown());
        AppDriver.click(limit, R.id.tv_cancel);
        AppDriver.idle();
        // Cancel returns the switch to the saved off state.
        assertFalse(on.isChecked());

        // switched on again and saved: only the switch is new
        on.performClick();
        AppDriver.idle();
        // The tick made before cancel is gone as well.
        assertFalse(((CompoundButton) apps.getChildAt(0).findViewById(R.id.cb_limit)).isChecked());
        AppDriver.click(limit, R.id.tv_save);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "DidAppUseTime").isEmpty(), 15000));
        Map<String, Object> saved = AppDriver.server().records(signIn.imei, "DidAppUseTime").get(0);
        assertEquals("1", saved.get("open"));
        // getOrDefault covers both an absent app_uid_list and an empty one, since nothing is
        // ticked.
        assertEquals("", saved.getOrDefault("app_uid_list", ""));
    }

    /** The Settings tab's item reads the watch's settings first too, so the page lists the apps. */
    @Test
    public void settingsTabItemOpensThePageWithTheApps() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "UT:1");
        versionAndAnApp(signIn.imei);
        Activity home = driver.start(signIn.home);
        // Tab 2 is the Settings tab, where the item titled fun_ut is found and clicked.
        HomeScreens.tab(home, 2);
        AppStoreActivityTest.item(home.findViewById(R.id.swipe_target), home.getString(R.string.fun_ut)).performClick();
        // nextScreen waits up to 15 seconds for the screen the item starts.
        Activity limit = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(limit instanceof UseTimeLimitActivity);
        // the apps, then the limit never set
        CompoundButton on = limit.findViewById(R.id.switch_useTimeLimit);
        TextView daily = limit.findViewById(R.id.tv_useTimeLimit);
        assertTrue(AppDriver.waitFor(() -> on.isEnabled() && daily.getText().length() > 0, 15000));
        // There is one row, for the one app the catalog holds.
        assertEquals(1, ((RecyclerView) limit.findViewById(R.id.rv_app)).getAdapter().getItemCount());
    }

    /** The watch's system version, and an app of the store for it. */
    private static void versionAndAnApp(String imei) {
        // The record is put under the signed-in watch's imei, so only that watch's page sees this
        // version.
        AppDriver.server().putRecord(imei, "DidSet", Map.of("d_verno", "W1.2", "did_ram", 512, "up_open", "0", "flow_open", "0", "d_un_open", "0", "sy_flag", "0"));
        // app_uid is the value the first test expects back in app_uid_list, and name is the text
        // its row is found by.
        AppDriver.server().putCatalog("DsApp", Map.of("app_uid", "com.watch.limitgames", "name", "Limit games", "status", 2, "flag", "0",
                "icons", List.of(Map.of("icon_type", "0", "icon_url", ""))));
    }
}
