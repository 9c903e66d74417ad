package com.lanlerio.aqsh.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleMapActivityTest {

    @Test
    public void showsTheLastPositionLocatesAndChangesTheMapType() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        String watch = signIn.imei;
        Activity map = openMapWithTwoWatches(driver, signIn);
        // getMapForTest returns the map behind the view, whose markers, camera and type are read
        // directly.
        GoogleMap googleMap = ((MapView) map.findViewById(R.id.map_act_google_map)).getMapForTest();
        // Markers appear asynchronously, so the test waits up to 15000 before counting them.
        assertTrue(AppDriver.waitFor(() -> !googleMap.getMarkers().isEmpty(), 15000));
        // one watch at a time: the current one
        assertEquals(1, googleMap.getMarkers().size());
        Marker marker = googleMap.getMarkers().get(0);
        assertEquals(signIn.did, AQSHApplication.getInstance().getCurrentDevice().did);
        // The marker's title is the watch's did, which is how the current watch's marker is told
        // apart.
        assertEquals(signIn.did, marker.getTitle());
        assertEquals(22.5431, marker.getPosition().latitude, 1e-6);
        assertEquals(114.0579, marker.getPosition().longitude, 1e-6);
        // The camera is centred on the current watch, at the first watch's reported latitude.
        assertEquals(22.5431, googleMap.getCameraPosition().target.latitude, 1e-6);

        // locate now: the watch gets the locate command
        AppDriver.click(map, R.id.map_act_btn_refresh);
        // Success is seen as the shown message text, and only after that is the command list read.
        assertTrue(AppDriver.waitFor(() -> map.getString(R.string.location_success).equals(AppDriver.shownText()), 15000));
        List<Map<String, Object>> commands = AppDriver.server().records(watch, "Command");
        // Only the newest command record is checked, so it must be the locate command D3.
        assertEquals("D3", commands.get(commands.size() - 1).get("com"));

        // the first action on the side bar shows all the watches
        RecyclerView actions = map.findViewById(R.id.map_act_recycler_other_func);
        ScreenHelp.row(actions, 0).findViewById(R.id.map_act_iv_other_func).performClick();
        AppDriver.idle();
        // Both watches now have a marker.
        assertEquals(2, googleMap.getMarkers().size());

        // the last action on the side bar picks the map type
        int last = actions.getAdapter().getItemCount() - 1;
        // Scrolling first makes the list bind the last row, since RecyclerView only creates views
        // near the visible range.
        actions.scrollToPosition(last);
        ScreenHelp.row(actions, last).findViewById(R.id.map_act_iv_other_func).performClick();
        AppDriver.idle();
        // The map type picker is the first DialogFragment among the activity's fragments.
        DialogFragment types = dialog(map);
        ((RadioButton) types.getView().findViewById(R.id.map_type_satellite)).setChecked(true);
        AppDriver.idle();
        // Checking the satellite button is enough; no confirm step is needed before the map type
        // changes.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
    }

    /** Back from all the watches to one: only the current watch keeps its marker. */
    @Test
    public void backFromAllWatchesToOneShowsOnlyTheCurrentWatch() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity map = openMapWithTwoWatches(driver, signIn);
        GoogleMap googleMap = ((MapView) map.findViewById(R.id.map_act_google_map)).getMapForTest();
        assertTrue(AppDriver.waitFor(() -> !googleMap.getMarkers().isEmpty(), 15000));
        RecyclerView actions = map.findViewById(R.id.map_act_recycler_other_func);
        ScreenHelp.row(actions, 0).findViewById(R.id.map_act_iv_other_func).performClick();
        AppDriver.idle();
        assertEquals(2, googleMap.getMarkers().size());

        // The same first action again turns the all-watches view off.
        ScreenHelp.row(actions, 0).findViewById(R.id.map_act_iv_other_func).performClick();
        AppDriver.idle();
        assertEquals(1, googleMap.getMarkers().size());
        assertEquals(signIn.did, googleMap.getMarkers().get(0).getTitle());
    }

    /** A watch that reports its GSM signal (GS:1): the map opens and shows the signal's level. */
    @Test
    public void showsTheGsmSignalOfAWatchThatReportsIt() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", "GS:1");
        // Signal 50 is stored on the watch's record for the map to read.
        AppDriver.server().putRecord(signIn.imei, "Watch", Map.of("signal", 50));
        // The map opens straight from the route, without two watches or a reported position.
        Activity map = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://home/map"));
        ImageView gsm = map.findViewById(R.id.iv_gsm);
        assertEquals(View.VISIBLE, gsm.getVisibility());
        // 50 of 100 is the third of the four levels
        assertTrue(AppDriver.waitFor(() -> gsm.getDrawable() != null && gsm.getDrawable().getLevel() == 2, 15000));
    }

    private static DialogFragment dialog(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        // Fails the test when no dialog fragment was shown.
        throw new AssertionError("no dialog");
    }

    /**
     * A second watch of the family, bound before a new login; both report a position, and the map
     * opens.
     */
    private static Activity openMapWithTwoWatches(AppDriver driver, AppDriver.SignIn signIn) {
        String watch = signIn.imei;
        // Keeps the IMEI's length and replaces its first two digits with 87; the result differs
        // from the first watch unless that one already begins with 87.
        String second = "87" + watch.substring(2);
        AppDriver.server().addWatch(second, "g36", null);
        AppDriver.server().bindWatch(signIn.account, second, "Ann", "Dad");
        // Drops intents queued so far, so the login below is read from a clean queue.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        // Logging in again makes the app load both watches; the current watch stays the first one,
        // as the tests assert.
        driver.logIn(driver.start(new Intent(AppDriver.app(), LoginActivity.class).putExtra("KEY_AUTO_LOGIN_STOP", true)),
                signIn.account, signIn.password);
        AppDriver.server().reportPosition(second, 22.5600, 114.0700, null);
        AppDriver.server().reportPosition(watch, 22.5431, 114.0579, null);
        // Positions are reported after login and before the map opens, so the map's first load
        // finds both.
        return driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://home/map"));
    }
}
