/*
 * Tests the app store screen as opened from the watch's settings. openStore seeds the fake server
 * with two apps, one category, the watch's store data and one installed app. It then taps the
 * settings item and returns the started store. The tests check each app's install state, install
 * Chess over Wi-Fi, and follow the category list. They also close the install tip with back,
 * change the download type while checking the storage ratio, and open the banner's page. row, name
 * and installText read store rows by their name and install views. item finds a settings row by
 * its label. emptyTheStore clears the catalogs after each test so the seeded apps do not pile up.
 */
package com.lanlerio.aqsh.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.aqsh.ui.fun.Dialogs;
import com.lanlerio.aqsh.ui.fun.deviceset.SettingActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStoreActivityTest {

    @After
    public void emptyTheStore() {
        AppDriver.server().clearCatalog("DsApp");
        AppDriver.server().clearCatalog("DsAppCategory");
        AppDriver.server().clearCatalog("WatchActivity");
    }

    /** H1: the watch's settings open the store; it lists the apps with their state on the watch, installs one, and lists a category. */
    @Test
    public void storeListsAppsInstallsOneAndOpensACategory() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "SY:1");
        Activity store = openStore(driver, signIn);
        RecyclerView apps = store.findViewById(R.id.act_app_store_rv_app_list);
        // openStore adds exactly two apps, so a count of 2 means the list has loaded.
        assertTrue(AppDriver.waitFor(() -> apps.getAdapter().getItemCount() == 2, 15000));

        // the app installed on the watch shows as installed; the other can be installed
        View paint = row(apps, "Paint");
        assertEquals(store.getString(R.string.app_store_txt_installed), installText(paint));
        // Paint's install control is shown disabled, with the installed text.
        assertFalse(paint.findViewById(R.id.act_app_store_app_list_tv_install).isEnabled());
        View chess = row(apps, "Chess");
        assertEquals(store.getString(R.string.act_app_store_txt_install), installText(chess));

        // The install tap opens a download type popup. idle lets it show before its Wi-Fi button
        // is looked up.
        chess.findViewById(R.id.act_app_store_app_list_tv_install).performClick();
        AppDriver.idle();
        ScreenHelp.popup().findViewById(R.id.act_app_store_download_type_btn_wifi).performClick();
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(store.getString(R.string.app_store_txt_complete_tip_wifi)), 15000));
        Map<String, Object> state = AppDriver.server().records(signIn.imei, "DidAppVerno").stream()
                .filter(a -> "h14.chess".equals(a.get("app_uid"))).findFirst().get();
        // Wi-Fi gives dl_type "1", and an install command for h14.chess must have been sent.
        assertEquals("1", state.get("dl_type"));
        assertTrue(ScreenHelp.commandSent(signIn.imei, "install h14.chess"));
        HomeScreens.confirm(store);
        // closing the tip refreshes the list: the app waits to be installed
        assertEquals(store.getString(R.string.act_app_store_txt_wait_to_install), installText(row(apps, "Chess")));
        driver.snap(store, "app-store");

        // a category lists its apps
        RecyclerView classes = store.findViewById(R.id.rv_appstore_classfy);
        // Only Chess is in Games. Paint's category_no is the Games id plus 1000, which openStore
        // never creates, so the category list has one app.
        assertTrue(AppDriver.waitFor(() -> classes.getAdapter().getItemCount() == 1, 15000));
        HomeScreens.row(classes, 0).performClick();
        Activity games = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(games instanceof AppStoreClassfyListActivity);
        RecyclerView gameApps = games.findViewById(R.id.act_app_store_rv_app_list);
        assertTrue(AppDriver.waitFor(() -> gameApps.getAdapter().getItemCount() == 1, 15000));
        assertEquals("Chess", name(HomeScreens.row(gameApps, 0)));
        // as the server now has it
        assertEquals(store.getString(R.string.act_app_store_txt_wait_to_install), installText(HomeScreens.row(gameApps, 0)));
        driver.snap(games, "app-store-category");
    }

    /** H1: the tip after an install, closed with back, leaves the store: the list shows the app waiting and no dialog stays on. */
    @Test
    public void installTipClosedWithBackGoesAway() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "SY:1");
        Activity store = openStore(driver, signIn);
        RecyclerView apps = store.findViewById(R.id.act_app_store_rv_app_list);
        assertTrue(AppDriver.waitFor(() -> apps.getAdapter().getItemCount() == 2, 15000));

        row(apps, "Chess").findViewById(R.id.act_app_store_app_list_tv_install).performClick();
        AppDriver.idle();
        ScreenHelp.popup().findViewById(R.id.act_app_store_download_type_btn_wifi).performClick();
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(store.getString(R.string.app_store_txt_complete_tip_wifi)), 15000));

        // Back on the latest dialog, instead of its button, must still refresh the row and remove
        // every DialogFragment.
        ShadowDialog.getLatestDialog().onBackPressed();
        AppDriver.idle();
        assertEquals(store.getString(R.string.act_app_store_txt_wait_to_install), installText(row(apps, "Chess")));
        assertFalse(((FragmentActivity) store).getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialogFragment));
    }

    /** H1: changing the download type of an app waiting to install takes its size off the watch's storage once. */
    @Test
    public void changingTheDownloadTypeTakesTheSizeOffOnce() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "SY:1");
        Activity store = openStore(driver, signIn);
        RecyclerView apps = store.findViewById(R.id.act_app_store_rv_app_list);
        assertTrue(AppDriver.waitFor(() -> apps.getAdapter().getItemCount() == 2, 15000));
        // The ratio starts at the watch's did_ram of 64.
        assertEquals(64f, AppSettings.getInstance().getRatio(), 0.001f);

        // install over Wi-Fi
        row(apps, "Chess").findViewById(R.id.act_app_store_app_list_tv_install).performClick();
        AppDriver.idle();
        ScreenHelp.popup().findViewById(R.id.act_app_store_download_type_btn_wifi).performClick();
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(store.getString(R.string.app_store_txt_complete_tip_wifi)), 15000));
        HomeScreens.confirm(store);
        // Chess's 2.5 is taken off: 64 minus 2.5 gives 61.5.
        assertEquals(61.5f, AppSettings.getInstance().getRatio(), 0.001f);

        // then over the mobile network instead
        AppDriver.laterTap();
        row(apps, "Chess").findViewById(R.id.act_app_store_app_list_tv_install).performClick();
        AppDriver.idle();
        // Here the dialog is reached through ShadowDialog instead of the fragment list. Its
        // btn_cancel goes on to the download type popup.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle();
        ScreenHelp.popup().findViewById(R.id.act_app_store_download_type_btn_lte).performClick();
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(store.getString(R.string.app_store_txt_complete_tip_lte)), 15000));
        assertEquals("2", AppDriver.server().records(signIn.imei, "DidAppVerno").stream()
                .filter(a -> "h14.chess".equals(a.get("app_uid"))).findFirst().get().get("dl_type"));
        // dl_type is now "2", but the ratio stays 61.5, showing the size was taken off only once.
        assertEquals(61.5f, AppSettings.getInstance().getRatio(), 0.001f);
    }

    /** H1: the store's banner for the watch's type opens its page for the account (its uniqueid) and the watch. */
    @Test
    public void bannerOpensItsPageForTheAccountAndTheWatch() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "SY:1_HP:1_DA:1");
        String page = AppDriver.server().putFile("summer.html", "<html><body>Summer apps</body></html>".getBytes());
        // A WatchActivity entry of type 1, with an empty banner and the page as app_url.
        // getBannerInfo must have loaded before the title image is tapped.
        AppDriver.server().putCatalog("WatchActivity", Map.of("type", 1, "banner", "", "app_url", page));
        Activity store = openStore(driver, signIn);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(store, "getBannerInfo"), 15000));

        AppDriver.click(store, R.id.act_app_store_iv_title);
        Object uid = AppDriver.server().account(signIn.account).get("uniqueid");
        assertNotNull(uid);
        // The expected URL is the page with two query parameters added: uid, the account's
        // uniqueid, and did, the signed-in watch's did.
        assertEquals(page + "?uid=" + uid + "&did=" + signIn.did, HomeScreens.nextScreen(15000).getStringExtra("URL"));
    }

    /**
     * A store with two apps (Chess, of the Games category, and Paint, installed on the watch), the
     * watch's store data, categories turned on by the app's config; then the watch's settings,
     * where the App Store item opens the store.
     */
    static Activity openStore(AppDriver driver, AppDriver.SignIn signIn) {
        // putCatalog returns the new category's id. Chess takes it as category_no, and Paint takes
        // that id plus 1000, so only Chess belongs to Games.
        long games = AppDriver.server().putCatalog("DsAppCategory", Map.of("name", "Games"));
        AppDriver.server().putCatalog("DsApp", Map.of("app_uid", "h14.chess", "name", "Chess", "size", 2.5,
                "support_flag", "1", "a_verno", "1.0", "descr", "A chess game", "category_no", String.valueOf(games)));
        AppDriver.server().putCatalog("DsApp", Map.of("app_uid", "h14.paint", "name", "Paint", "size", 3,
                "support_flag", "1", "a_verno", "2.1", "descr", "Draw pictures", "category_no", String.valueOf(games + 1000)));
        // did_ram 64 is where the storage ratio starts. up_open, flow_open and d_un_open are all
        // "0", which is the state the store settings screen shows first.
        AppDriver.server().putRecord(signIn.imei, "DidSet", Map.of("d_verno", "W1.0", "did_ram", 64,
                "up_open", "0", "flow_open", "0", "d_un_open", "0", "sy_flag", "1"));
        // A status 2 record for h14.paint is what makes Paint show as installed.
        AppDriver.server().putRecord(signIn.imei, "DidAppVerno", Map.of("app_uid", "h14.paint", "status", 2));
        PreferenceStore.getInstance(AppDriver.app()).putString2("yyscyyflgnkg", "1");

        Activity settings = driver.start(SettingActivity.class);
        RecyclerView items = settings.findViewById(R.id.swipe_target);
        item(items, settings.getString(R.string.act_app_store_title)).performClick();
        Intent opened = HomeScreens.nextScreen(15000);
        // The message includes the text on screen, so a failure shows what appeared instead of the
        // store.
        assertNotNull("the store did not open: " + AppDriver.shownText(), opened);
        Activity store = driver.start(opened);
        assertTrue(store instanceof AppStoreActivity);
        return store;
    }

    static View row(RecyclerView list, String name) {
        // Checks every adapter position and matches the name exactly. Unlike item, it does not
        // scroll first.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = HomeScreens.row(list, i);
            if (name.equals(name(row))) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static String name(View row) {
        return ((TextView) row.findViewById(R.id.act_app_store_app_list_tv_app_name)).getText().toString();
    }

    static String installText(View row) {
        return ((TextView) row.findViewById(R.id.act_app_store_app_list_tv_install)).getText().toString();
    }

    /** The row of the settings list that shows label, scrolled into view. */
    public static View item(RecyclerView items, String label) {
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            // Scrolling each position into view first lets rows below the visible part be reached.
            // The first row that contains label is returned.
            items.scrollToPosition(i);
            View row = ScreenHelp.row(items, i);
            if (Dialogs.find(row, label) != null) {
                return row;
            }
        }
        throw new AssertionError("no item " + label);
    }
}
