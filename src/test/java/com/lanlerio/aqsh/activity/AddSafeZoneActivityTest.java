/*
 * Adds a safe zone from start to finish. The zone list opens by route, its footer row starts the
 * edit screen for a result, a map tap places the zone, and the scale button enlarges its radius.
 * Saving must store one Rail on the server; once the edit screen's result is handed back, the list
 * must show one circle and one row for the zone.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddSafeZoneActivityTest {

    @Test
    public void aSafeZoneSavedWithItsRadiusComesBackFromTheServer() {
        AppDriver driver = new AppDriver();
        // signIn().imei is the watch whose server records are read back below.
        String watch = driver.signIn().imei;
        Activity list = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/safeZone"));
        RecyclerView zones = list.findViewById(R.id.recycler_view);
        // (screens the login asked for are not this test's)
        while (shadowOf(list).getNextStartedActivityForResult() != null) {
        }
        // the footer row adds a zone
        ViewGroup footer = (ViewGroup) ScreenHelp.row(zones, zones.getAdapter().getItemCount() - 1);
        // The footer is the adapter's last position, and its first child is the control that adds
        // a zone.
        footer.getChildAt(0).performClick();
        // Robolectric only records the started activity, so the edit screen is started here from
        // the recorded intent, and its result is fed back to the list later.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        Activity edit = driver.start(add.intent);

        GoogleMap map = ((MapView) edit.findViewById(R.id.map_view)).getMapForTest();
        // The map click sets the zone's centre, checked at the end as latitude 22.54.
        map.performMapClick(new LatLng(22.5400, 114.0500));
        AppDriver.idle();
        // Two taps on scale-up take the radius to 700, the value the progress text must show.
        AppDriver.click(edit, R.id.btnScaleUp);
        AppDriver.click(edit, R.id.btnScaleUp);
        assertEquals("700", ((TextView) edit.findViewById(R.id.safe_area_tv_current_progress)).getText().toString());
        AppDriver.type(edit, R.id.et_name, "School");
        AppDriver.click(edit, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(edit::isFinishing, 15000));

        // The server must hold exactly one Rail, with the radius stored as the string "700" under
        // radii.
        List<Map<String, Object>> rails = AppDriver.server().records(watch, "Rail");
        assertEquals(1, rails.size());
        assertEquals("School", rails.get(0).get("name"));
        assertEquals("700", rails.get(0).get("radii"));

        // Hands the edit screen's result code and data to the list as onActivityResult would,
        // after which the list shows the new zone.
        shadowOf(list).receiveResult(add.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        GoogleMap listMap = ((MapView) list.findViewById(R.id.map_view)).getMapForTest();
        // Two adapter items means the new zone plus the footer.
        assertTrue(AppDriver.waitFor(() -> listMap.getCircles().size() == 1 && zones.getAdapter().getItemCount() == 2, 15000));
        // The radius must be 700 within 0.01, and the centre latitude must be within 1e-4 of the
        // tapped 22.54.
        assertEquals(700, listMap.getCircles().get(0).getRadius(), 0.01);
        assertEquals(22.54, listMap.getCircles().get(0).getCenter().latitude, 1e-4);
        TextView range = ScreenHelp.row(zones, 0).findViewById(R.id.tv_range);
        assertEquals(list.getString(R.string.format_safezone_range, 700), range.getText().toString());
    }
}
