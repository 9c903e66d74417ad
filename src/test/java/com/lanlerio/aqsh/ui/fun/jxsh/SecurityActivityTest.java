/*
 * Runs the Wi-Fi place guard from setup to deletion. The server is given a D127 reply listing two
 * networks. The test then picks the first network, an icon and the name "Home", and checks the
 * Jxsh record. Next it adds a left alarm and an entered alarm, checks that the reopened guard
 * reports the arrival, and deletes the place. Each step of the guard is a fragment over the last,
 * so every lookup goes through top, which idles the looper and returns the newest fragment's view.
 */
package com.lanlerio.aqsh.ui.fun.jxsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest {

    @Test
    public void wifiPlaceIsSetArrivalShownAndPlaceDeleted() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // what the watch finds when it scans (D127): a header field, the count, then name (hex) and BSSID pairs
        AppDriver.server().setCommandReply(signIn.imei, "D127", "0", "2",
                StringHelper.bytesToHex("HomeNet".getBytes()), "aa:bb:cc:dd:ee:01", StringHelper.bytesToHex("School".getBytes()), "aa:bb:cc:dd:ee:02");
        Activity guard = open(driver);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.texts(top(guard)).stream().anyMatch(t -> t.startsWith("No Wi-Fi places set yet")), 15000));

        // a place: a network the watch sees, an icon and a name
        top(guard).findViewById(R.id.btn_setting_wifi).performClick();
        AppDriver.idle();
        top(guard).findViewById(R.id.tv_get_wifi).performClick();
        RecyclerView found = top(guard).findViewById(R.id.recycler_view);
        // The count of 2 matches the two pairs in the D127 reply; both rows must also be laid out
        // before getChildAt(0) is used.
        assertTrue(AppDriver.waitFor(() -> found.getAdapter().getItemCount() == 2 && ScreenHelp.laidOut(found, 2), 15000));
        // Row 0 is the HomeNet entry, whose BSSID ending in 01 is the value later stored as ssid.
        found.getChildAt(0).performClick();
        top(guard).findViewById(R.id.rl_selection_icon).performClick();
        AppDriver.idle();
        // The same id now finds the icon list, because top returns the icon fragment that the
        // click above put on top.
        RecyclerView icons = top(guard).findViewById(R.id.recycler_view);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(icons, 3), 15000));
        icons.getChildAt(1).findViewById(R.id.rl_root).performClick();
        top(guard).findViewById(R.id.tv_sure).performClick();
        AppDriver.idle();
        ((TextView) top(guard).findViewById(R.id.et_setting_wifi)).setText("Home");
        top(guard).findViewById(R.id.tv_sure_setting).performClick();
        // Exactly one Jxsh record must exist, so a second save would fail the check.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Jxsh").size() == 1, 15000));
        Map<String, Object> place = AppDriver.server().records(signIn.imei, "Jxsh").get(0);
        assertEquals("Home", place.get("nick_name"));
        // The stored ssid field holds the chosen network's BSSID, not its name.
        assertEquals("aa:bb:cc:dd:ee:01", place.get("ssid"));

        // the watch left it, then joins it again (alarm type bits: place 1, left / entered): the guard tells the newest
        AppDriver.server().addAlarm(signIn.imei, "010", "left");
        // Added after the left alarm, this entered alarm is the newest, so the guard must report
        // entering Home.
        AppDriver.server().addAlarm(signIn.imei, "008", "entered");
        Activity again = open(driver);
        // security_entry is formatted with the place name, so the expected text is built the same
        // way the screen builds it.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.texts(top(again)).contains(again.getString(R.string.security_entry, "Home")), 15000));

        // deleted from the list of places, once the server's list has replaced the stored one it shows first
        top(again).findViewById(R.id.btn_look_setted_wifi).performClick();
        AppDriver.idle();
        RecyclerView places = top(again).findViewById(R.id.swipe_target);
        // The stored list shows first, so the wait requires findSetWifiInfo to have loaded and
        // exactly one laid-out row before the row is touched.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(page(again), "findSetWifiInfo") && places.getAdapter().getItemCount() == 1 && ScreenHelp.laidOut(places, 1), 15000));
        places.getChildAt(0).findViewById(R.id.iv_more).performClick();
        // tv_cause_2 in the row's popup removes the place, which must leave both the server
        // records and the adapter empty.
        ScreenHelp.popup().findViewById(R.id.tv_cause_2).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Jxsh").isEmpty() && places.getAdapter().getItemCount() == 0, 15000));
    }

    private static Activity open(AppDriver driver) {
        // A new guard activity is started through the router on each call, so nothing carries over
        // from the last one.
        return driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/security"));
    }

    /** The view of the page on top (each step of the guard is a fragment over the last). */
    private static View top(Activity activity) {
        AppDriver.idle();
        // Idling first commits pending fragment transactions, so the fragment on top is the one
        // the last click added.
        return page(activity).getView();
    }

    /**
     * The newest fragment is the last one in getFragments; an activity with no fragments would
     * make get throw.
     */
    private static Fragment page(Activity activity) {
        List<Fragment> pages = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }
}
