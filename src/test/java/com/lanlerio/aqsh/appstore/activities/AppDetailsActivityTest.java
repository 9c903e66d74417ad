package com.lanlerio.aqsh.appstore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

    @After
    public void emptyTheStore() {
        AppDriver.server().clearCatalog("DsApp");
        AppDriver.server().clearCatalog("DsAppCategory");
    }

    /** H2: an app installed on the watch shows as installed in its details, and is uninstalled from there. */
    @Test
    public void installedAppShowsInstalledAndIsUninstalled() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "SY:1");
        Activity store = AppStoreActivityTest.openStore(driver, signIn);
        RecyclerView apps = store.findViewById(R.id.act_app_store_rv_app_list);
        assertTrue(AppDriver.waitFor(() -> apps.getAdapter().getItemCount() == 2, 15000));
        AppStoreActivityTest.row(apps, "Paint").performClick();
        Activity details = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(details instanceof AppDetailsActivity);

        assertEquals("Paint", text(details, R.id.act_app_details_tv_app_name));
        assertEquals(details.getString(R.string.app_store_txt_installed), text(details, R.id.act_app_detail_btn_install));
        assertTrue(ScreenHelp.textContrast(details.findViewById(R.id.act_app_detail_btn_install)) >= 4.5);
        assertEquals(details.getString(R.string.act_app_store_txt_installed_tip, "2.1"), text(details, R.id.act_app_details_tv_app_introduction));
        driver.snap(details, "app-details");

        AppDriver.click(details, R.id.tv_right);
        // the dialog's acting button ("Uninstall") is its cancel slot
        lastDialog(details).getDialog().findViewById(R.id.btn_cancel).performClick();
        // while the command is on its way, the loading dialog says it is being sent
        assertEquals(java.util.List.of(details.getString(R.string.app_store_txt_commend_sending)), Dialogs.texts());
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(signIn.imei, "uninstall h14.paint"), 15000));
        assertEquals(4, ((Number) AppDriver.server().records(signIn.imei, "DidAppVerno").stream()
                .filter(a -> "h14.paint".equals(a.get("app_uid"))).findFirst().get().get("status")).intValue());
        assertTrue(AppDriver.waitFor(() -> details.getString(R.string.app_store_txt_wait_uninstall)
                .equals(text(details, R.id.act_app_detail_btn_install)), 15000));
        assertEquals(View.GONE, details.findViewById(R.id.tv_right).getVisibility());
    }

    /** H2: installing an app from its details and then changing its download type takes its size off the watch's storage once. */
    @Test
    public void changingTheDownloadTypeTakesTheSizeOffOnce() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "SY:1");
        Activity store = AppStoreActivityTest.openStore(driver, signIn);
        RecyclerView apps = store.findViewById(R.id.act_app_store_rv_app_list);
        assertTrue(AppDriver.waitFor(() -> apps.getAdapter().getItemCount() == 2, 15000));
        assertEquals(64f, AppSettings.getInstance().getRatio(), 0.001f);
        AppStoreActivityTest.row(apps, "Chess").performClick();
        Activity details = driver.start(HomeScreens.nextScreen(15000));

        // install over Wi-Fi
        AppDriver.click(details, R.id.act_app_detail_btn_install);
        ScreenHelp.popup().findViewById(R.id.act_app_store_download_type_btn_wifi).performClick();
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(details.getString(R.string.app_store_txt_complete_tip_wifi)), 15000));
        HomeScreens.confirm(details);
        assertEquals(61.5f, AppSettings.getInstance().getRatio(), 0.001f);

        // then over the mobile network instead
        AppDriver.laterTap();
        AppDriver.click(details, R.id.act_app_detail_btn_install);
        lastDialog(details).getDialog().findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle();
        ScreenHelp.popup().findViewById(R.id.act_app_store_download_type_btn_lte).performClick();
        assertTrue(AppDriver.waitFor(() -> Dialogs.texts().contains(details.getString(R.string.app_store_txt_complete_tip_lte)), 15000));
        assertEquals("2", AppDriver.server().records(signIn.imei, "DidAppVerno").stream()
                .filter(a -> "h14.chess".equals(a.get("app_uid"))).findFirst().get().get("dl_type"));
        assertEquals(61.5f, AppSettings.getInstance().getRatio(), 0.001f);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DialogFragment lastDialog(Activity activity) {
        java.util.List<androidx.fragment.app.Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment) {
                return (DialogFragment) fragments.get(i);
            }
        }
        throw new AssertionError("no dialog on " + activity);
    }
}
