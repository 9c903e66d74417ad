/*
 * Stores positions on the server for two days and opens the trail screen. It chooses the later
 * day, and the whole of it from 00:00 to 23:59, in three picker screens, then asks for the trail.
 * The map must show only that day's three positions, as one polyline with three markers. pick
 * drives each picker: it takes the intent the trail screen started for a result, starts that
 * screen, sets its wheels, confirms, and hands the picker's result code and intent back to the
 * trail screen. The driver field is shared by the test and pick, so both use the same AppDriver.
 */
package com.lanlerio.aqsh.ui.fun.trail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TrailActivityTest {

    private final AppDriver driver = new AppDriver();

    @Test
    public void theTrailOfADayShowsThePositionsStoredThatDay() {
        String watch = driver.signIn().imei;
        Calendar day = Calendar.getInstance();
        // Going two days back keeps both the chosen day and the day before it in the past,
        // whatever today is.
        day.add(Calendar.DAY_OF_MONTH, -2);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        Calendar dayBefore = (Calendar) day.clone();
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        // The 10:00 position on the day before falls outside the chosen day and must be left out,
        // so three points are expected, not four.
        AppDriver.server().reportPosition(watch, 22.6000, 114.1000,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dayBefore.getTime()) + " 10:00:00");
        AppDriver.server().reportPosition(watch, 22.5000, 114.0000, date + " 10:00:00");
        AppDriver.server().reportPosition(watch, 22.5200, 114.0200, date + " 10:30:00");
        AppDriver.server().reportPosition(watch, 22.5400, 114.0400, date + " 11:00:00");

        // In the date picker, the year wheel is indexed from 1970, so 2024 is item 54. The month
        // wheel takes Calendar's zero-based month, and the day wheel takes the day of the month
        // minus one.
        Activity trail = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/trail"));
        // the day, then the whole day from 00:00 to 23:59, in the pickers
        pick(trail, R.id.trail_btn_date, picker -> {
            ((WheelView) picker.findViewById(R.id.pick_date_wv_year)).setCurrentItem(day.get(Calendar.YEAR) - 1970);
            ((WheelView) picker.findViewById(R.id.pick_date_wv_month)).setCurrentItem(day.get(Calendar.MONTH));
            ((WheelView) picker.findViewById(R.id.pick_date_wv_day)).setCurrentItem(day.get(Calendar.DAY_OF_MONTH) - 1);
        });
        // Hour 0 and minute 0 on the begin picker, then 23 and 59 on the end picker, cover the
        // whole chosen day.
        pick(trail, R.id.trail_btn_begin_time, picker -> {
            ((WheelView) picker.findViewById(R.id.pick_time_wv_hour)).setCurrentItem(0);
            ((WheelView) picker.findViewById(R.id.pick_time_wv_min)).setCurrentItem(0);
        });
        pick(trail, R.id.trail_btn_end_time, picker -> {
            ((WheelView) picker.findViewById(R.id.pick_time_wv_hour)).setCurrentItem(23);
            ((WheelView) picker.findViewById(R.id.pick_time_wv_min)).setCurrentItem(59);
        });

        // The map object is taken before the trail is requested, so the wait below can poll it.
        GoogleMap map = ((MapView) trail.findViewById(R.id.map_view)).getMapForTest();
        AppDriver.click(trail, R.id.trail_btn_trail);
        // The polyline appears some time after the request, so the wait is for it to be drawn at
        // all.
        assertTrue(AppDriver.waitFor(() -> !map.getPolylines().isEmpty(), 15000));
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // The points follow time order: the first is the 10:00 position at latitude 22.50, and the
        // last is the 11:00 position at longitude 114.04.
        assertEquals(3, points.size());
        assertEquals(22.50, points.get(0).latitude, 1e-6);
        assertEquals(114.04, points.get(2).longitude, 1e-6);
        // There is one marker per position of the day, so also three.
        assertEquals(3, map.getMarkers().size());
    }

    /** Opens the picker behind the button, sets its wheels, confirms and hands the choice back. */
    private void pick(Activity trail, int button, java.util.function.Consumer<Activity> choose) {
        AppDriver.click(trail, button);
        ShadowActivity.IntentForResult request = shadowOf(trail).getNextStartedActivityForResult();
        Activity picker = driver.start(request.intent);
        choose.accept(picker);
        AppDriver.click(picker, R.id.ok);
        // The result is delivered against request.intent so the trail screen matches it to the
        // request it made.
        shadowOf(trail).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // idle lets the trail screen apply the choice before the next button is clicked.
        AppDriver.idle();
    }
}
