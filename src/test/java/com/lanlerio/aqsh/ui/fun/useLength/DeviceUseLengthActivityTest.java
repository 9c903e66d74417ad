/*
 * Puts two app codes in the DeviceSetInfo catalog and sets the watch's replies to commands D178
 * and D179. It then opens the use length screen and checks its two tabs: the first list holds
 * today's use and the second the last seven days', with one row per reported app that is in the
 * catalog. The catalog is emptied after each test so its entries do not reach other tests.
 */
package com.lanlerio.aqsh.ui.fun.useLength;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceUseLengthActivityTest {

    @After
    public void emptyTheCatalog() {
        AppDriver.server().clearCatalog("DeviceSetInfo");
    }

    @Test
    public void todayAndRecentUseOfTheListedAppsShow() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // the apps whose use is shown, and what the watch reports: today (D178) and the last 7 days (D179), in seconds
        AppDriver.server().putCatalog("DeviceSetInfo", Map.of("code_name", "QQ"));
        AppDriver.server().putCatalog("DeviceSetInfo", Map.of("code_name", "XJ"));
        // The reply lists three apps, but UNLISTED has no catalog entry, so today's list has two
        // rows, not three.
        AppDriver.server().setCommandReply(signIn.imei, "D178", "0", "3", "QQ+3720", "XJ+300", "UNLISTED+60");
        // D179 reports one app, so the recent tab has one row.
        AppDriver.server().setCommandReply(signIn.imei, "D179", "0", "1", "QQ+7200");
        Activity length = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device_use_lenth"));

        // The fragment list is taken in tab order: index 0 is today, and index 1 is the recent
        // days.
        List<Fragment> tabs = ((FragmentActivity) length).getSupportFragmentManager().getFragments();
        RecyclerView today = tabs.get(0).getView().findViewById(R.id.swipe_target);
        RecyclerView recent = tabs.get(1).getView().findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> today.getAdapter().getItemCount() == 2 && recent.getAdapter().getItemCount() == 1, 15000));
        // An item count alone does not mean the rows are laid out, so the text check waits for two
        // child views.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(today, 2), 15000));
        List<String> shown = ScreenHelp.texts(today);
        // Seconds are shown as hours and minutes: 3720 s is 1 h 2 min, and 300 s is 5 min.
        assertTrue(shown.toString(), shown.contains(length.getString(R.string.use_length_QQ)) && shown.contains("1 h 2 min")
                && shown.contains(length.getString(R.string.use_length_XJ)) && shown.contains("5 min"));
        assertTrue(ScreenHelp.commandSent(signIn.imei, "com=D178") && ScreenHelp.commandSent(signIn.imei, "com=D179"));
    }
}
