/*
 * Walks the Wi-Fi screen end to end against AppDriver's server: an empty list, a scan answered by
 * a canned D127 reply, adding a scanned network, and deleting it again. The server's Wifi records
 * check what was saved, and the screen's views check what is shown. The steps must run in this
 * order because each relies on the list the previous step left: two scanned rows, then two
 * saved-list rows, then an empty list after the delete.
 */
package com.lanlerio.aqsh.ui.fun.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.ui.fun.Dialogs;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

    @Test
    public void scannedWifiIsAddedWithANameAndDeleted() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // what the watch finds when it scans (D127): two header fields, then SSID (hex) and BSSID pairs
        AppDriver.server().setCommandReply(signIn.imei, "D127", "2", "0",
                StringHelper.bytesToHex("HomeNet".getBytes()), "aa:bb:cc:dd:ee:01", StringHelper.bytesToHex("Cafe".getBytes()), "aa:bb:cc:dd:ee:02");
        Activity wifi = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/wifi"));
        assertTrue(AppDriver.waitFor(() -> wifi.findViewById(R.id.ll_wifilist_empty).isShown(), 15000));

        // scan
        AppDriver.click(wifi, R.id.btn_ok_empty);
        // The scanned list is found under the scan button's parent, because the saved list
        // elsewhere on the screen uses the same swipe_target id.
        RecyclerView found = (RecyclerView) ((View) wifi.findViewById(R.id.btn_scan).getParent()).findViewById(R.id.swipe_target);
        // The wait needs both the adapter count and the layout, because getChildAt(0) below needs
        // a laid-out row and not just data.
        assertTrue(AppDriver.waitFor(() -> found.getAdapter().getItemCount() == 2 && ScreenHelp.laidOut(found, 2), 15000));
        assertTrue(ScreenHelp.commandSent(signIn.imei, "com=D127"));

        // add: a Wi-Fi without a name is refused
        found.getChildAt(0).performClick();
        // Tapping the first scanned row fills the SSID field with the name decoded from its hex.
        assertEquals("HomeNet", ScreenHelp.texts(wifi.findViewById(R.id.et_ssid)).get(0));
        AppDriver.type(wifi, R.id.et_password, "12345678");
        // With the name still blank the button reads as disabled, and the click below must bring
        // up the no_empty notice and send nothing.
        assertFalse(wifi.findViewById(R.id.btn_ok).isEnabled());
        AppDriver.click(wifi, R.id.btn_ok);
        assertTrue(Dialogs.texts().contains(wifi.getString(R.string.no_empty)));
        // The 500 ms advance gives any request time to reach the server before asserting that none
        // did.
        AppDriver.advance(500);
        assertTrue(AppDriver.server().records(signIn.imei, "Wifi").isEmpty());
        AppDriver.type(wifi, R.id.et_name, "Home");
        AppDriver.click(wifi, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Wifi").size() == 1, 15000));
        Map<String, Object> saved = AppDriver.server().records(signIn.imei, "Wifi").get(0);
        assertEquals("Home", saved.get("wifi_nick_name"));
        // The saved record holds the tapped row's BSSID under wifi_ssid, so the assertion expects
        // that value and not HomeNet.
        assertEquals("aa:bb:cc:dd:ee:01", saved.get("wifi_ssid"));

        // listed back as the one the watch joins; a refresh finds the watch not on it (no D129 answer),
        // and its menu deletes it
        AppDriver.advance(1500);
        RecyclerView list = wifi.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2 && ScreenHelp.laidOut(list, 2), 15000));
        List<String> row = ScreenHelp.texts(list.getChildAt(0));
        // The row's texts are printed on failure. The row must show the nickname and the
        // device_wifi_name label joined to the SSID.
        assertTrue(row.toString(), row.contains("Home") && row.contains(wifi.getString(R.string.device_wifi_name) + "HomeNet"));
        SwipeToLoadLayout refresh = wifi.findViewById(R.id.refresh_layout);
        // The wait needs the refresh to have stopped and the device_wifi_setted text to be
        // present, so a list from before the refresh cannot pass.
        refresh.setRefreshing(true);
        assertTrue(AppDriver.waitFor(() -> !refresh.isRefreshing() && ScreenHelp.texts(list).contains(wifi.getString(R.string.device_wifi_setted)), 15000));
        list.getChildAt(0).performClick();
        // Tapping the row opens a menu dialog, and delete is picked by its text.
        Dialogs.clickText(wifi.getString(R.string.delete));
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "Wifi").isEmpty(), 15000));
        assertTrue(AppDriver.waitFor(() -> wifi.findViewById(R.id.ll_wifilist_empty).isShown(), 15000));
    }
}
