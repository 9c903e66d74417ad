/*
 * Drives the map screen end to end under Robolectric and checks that calling from it both dials
 * and stores the watch's phone number. A position reported for the signed-in watch puts a marker
 * on the Google map. Clicking that marker's info window opens a dialog sheet, and its call entry
 * adds a PhoneFragment to the activity. The test types a number into that fragment and confirms,
 * then checks two effects: an ACTION_DIAL intent for that number, and a DevicePhone record on the
 * fake server for the watch's IMEI. withText finds the sheet's call entry by its visible label,
 * searching down from the dialog's decor view.
 */
package com.lanlerio.aqsh.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhoneFragmentTest {

    @Test
    public void callingFromTheMapKeepsTheWatchPhone() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // The position is reported before the map starts, so the screen has something to mark when
        // it loads; the marker is then polled for up to 15000 ms.
        AppDriver.server().reportPosition(signIn.imei, 22.5431, 114.0579, null);
        Activity map = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://home/map"));
        GoogleMap googleMap = ((MapView) map.findViewById(R.id.map_act_google_map)).getMapForTest();
        assertTrue(AppDriver.waitFor(() -> !googleMap.getMarkers().isEmpty(), 15000));

        // the marker's info window: navigate or call; call asks for the watch's number
        googleMap.performInfoWindowClick(googleMap.getMarkers().get(0));
        // getLatestDialog returns the most recently shown dialog, which here is the sheet the
        // info-window click opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), map.getString(R.string.call)).performClick();
        AppDriver.idle();
        // The loop keeps the last PhoneFragment in the manager's list; if none was added, phone
        // stays null and the setText line throws NullPointerException.
        PhoneFragment phone = null;
        for (Fragment fragment : ((FragmentActivity) map).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PhoneFragment) {
                phone = (PhoneFragment) fragment;
            }
        }
        ((TextView) phone.getView().findViewById(R.id.phone_et_phone)).setText("13800138000");
        phone.getView().findViewById(R.id.phone_btn_sure).performClick();

        Intent dial = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());
        // The dial intent is checked at once, but the server record is written asynchronously, so
        // it is polled for before being read.
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "DevicePhone").isEmpty(), 15000));
        List<Map<String, Object>> phones = AppDriver.server().records(signIn.imei, "DevicePhone");
        assertEquals("13800138000", phones.get(0).get("phone"));
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text; children are
     * tried in index order, and null comes back when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
