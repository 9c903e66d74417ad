/*
 * Puts one safe zone, Home with status 1 and radius 300, into the watch's Rail records on the
 * server, then opens the safe zone screen and checks its list and map. The list must hold two
 * items for the one zone, and the map one circle. Touching the row's switch must set the server's
 * status to 2 and turn the circle's fill to MapConstants.shadowColor. The switch must end up off
 * while the radius stays 300.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.map.constants.MapConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SafeZoneActivityTest {

    @Test
    public void listsTheWatchSafeZonesAndSwitchesOneOff() {
        AppDriver driver = new AppDriver();
        String watch = driver.signIn().imei;
        // All values are strings, the number, coordinates and radius included.
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("number", "1");
        home.put("name", "Home");
        home.put("status", "1");
        home.put("lat", "22.5400");
        home.put("lng", "114.0500");
        home.put("radii", "300");
        AppDriver.server().putRecord(watch, "Rail", home);

        ScreenHelp.oneIoThread();
        Activity list = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/safeZone"));
        RecyclerView zones = list.findViewById(R.id.recycler_view);
        GoogleMap map = ((MapView) list.findViewById(R.id.map_view)).getMapForTest();
        // Two adapter items for one zone: the list holds one item more than there are zones, and
        // the zone is row 0.
        assertTrue(AppDriver.waitFor(() -> zones.getAdapter().getItemCount() == 2 && map.getCircles().size() == 1, 15000));
        View row = ScreenHelp.row(zones, 0);
        assertEquals("Home", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        View onOff = row.findViewById(R.id.switch_compat);
        assertTrue(((Checkable) onOff).isChecked());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1,1) is all the switch receives; the test expects it alone to
        // toggle the zone.
        onOff.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Status goes from 1, shown checked, to 2, shown unchecked, in the server's first Rail
        // record for the watch.
        assertTrue(AppDriver.waitFor(() -> "2".equals(AppDriver.server().records(watch, "Rail").get(0).get("status")), 15000));
        assertTrue(AppDriver.waitFor(() -> map.getCircles().size() == 1
                && map.getCircles().get(0).getFillColor() == MapConstants.shadowColor, 15000));
        // The row is looked up again instead of reusing onOff, as the list may have rebound its
        // views after the change.
        assertFalse(((Checkable) ScreenHelp.row(zones, 0).findViewById(R.id.switch_compat)).isChecked());
        assertEquals(300, map.getCircles().get(0).getRadius(), 0.01);
    }
}
