/*
 * Robolectric checks of the home tab's dashboard. One test asserts that the watch's name is shown
 * and that the map, alarm and setting buttons are visible and each starts its own screen. The
 * other signs in with a g58, where the same setting button instead shows a prompt for the location
 * interval. It then waits for the new value on the page and reads what the fake server recorded
 * for the current watch: the stored interval and the commands sent.
 */
package com.lanlerio.aqsh.main.aqshhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.map.GoogleMapActivity;
import com.lanlerio.aqsh.msgCenter.msgList.MessageCenterActivity;
import com.lanlerio.aqsh.ui.fun.deviceset.SettingActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** B3: the home tab shows the watch's dashboard; its buttons open the watch's screens. */
    @Test
    public void dashboardOfTheWatchOpensItsScreens() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g36", null);

        // The name comes from the fake server's default watch, bound as "Kid".
        assertEquals("Kid", ((TextView) home.findViewById(R.id.tv_user_name)).getText().toString());
        assertOpens(home, R.id.map, GoogleMapActivity.class);
        assertOpens(home, R.id.alarm_information, MessageCenterActivity.class);
        assertOpens(home, R.id.setting, SettingActivity.class);
    }

    /** B12: on a g58 the home's setting asks for the location interval, stored on the server and sent to the watch. */
    @Test
    public void g58SetsTheLocationInterval() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g58", null);

        // On a g58 this button opens a dialog in place of SettingActivity; the latest shown dialog
        // is taken as the prompt.
        AppDriver.click(home, R.id.setting);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.txt_msg)).setText("30");
        // The positive button confirms the value; the save is asynchronous, so the page is polled
        // until it shows 30.
        prompt.findViewById(R.id.btn_pos).performClick();
        AppDriver.waitFor(() -> "30".equals(((TextView) home.findViewById(R.id.frequency)).getText().toString()), 15000);

        assertEquals("30", ((TextView) home.findViewById(R.id.frequency)).getText().toString());
        String imei = imeiOf(home);
        // The test expects the entered 30 to be stored as 1800, sixty times the number typed, in
        // the first SetInfo record of this watch.
        assertEquals("1800", String.valueOf(AppDriver.server().records(imei, "SetInfo").get(0).get("upinterval")));
        List<Map<String, Object>> commands = AppDriver.server().records(imei, "Command");
        // Any command record with code D1 counts; its position in the list is not checked.
        assertTrue(commands.stream().anyMatch(c -> "D1".equals(c.get("com"))));
    }

    /**
     * The current device's did is used as the IMEI key for the server's records.
     */
    private static String imeiOf(Activity home) {
        return com.lanlerio.aqsh.application.AQSHApplication.getInstance().getCurrentDevice().did;
    }

    /**
     * Checks the button is visible before clicking, so a hidden button fails here instead of as a
     * missing screen; the next started Intent must name the given class.
     */
    private static void assertOpens(Activity home, int button, Class<?> screen) {
        View view = home.findViewById(button);
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        assertEquals(screen.getName(), HomeScreens.nextScreen(15000).getComponent().getClassName());
    }
}
