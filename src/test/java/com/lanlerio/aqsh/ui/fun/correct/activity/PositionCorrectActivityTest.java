/*
 * Walks the correct-position flow from the home map. A reported watch position fills the first
 * device card, and its correction link opens PositionCorrectActivity. The home row launches a
 * correction map for a result. Moving the camera and confirming the dialog stores a
 * PositionCorrect record whose corrected point is the camera target. The map's result is handed
 * back to the places screen by hand so it can show home as set; dialog finds the confirmation
 * fragment.
 */
package com.lanlerio.aqsh.ui.fun.correct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.utils.ConfigManager;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PositionCorrectActivityTest {

    @Test
    public void homeIsSetWhereTheMapIsMoved() {
        AppDriver driver = new AppDriver();
        String watch = driver.signIn().imei;
        // what the login applies from the server's app_config: location correction offered
        ConfigManager.applyServerConfig(AppDriver.app(), "wzjzszgn-1");
        AppDriver.server().reportPosition(watch, 22.5431, 114.0579, null);

        Activity map = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://home/map"));
        RecyclerView cards = map.findViewById(R.id.map_act_recycler_device_info);
        // A non-empty date on the first card is the sign that the reported position has reached
        // the card. The correction link is clicked only after that.
        assertTrue(AppDriver.waitFor(() -> ((TextView) ScreenHelp.row(cards, 0).findViewById(R.id.tv_date)).length() > 0, 15000));
        ScreenHelp.row(cards, 0).findViewById(R.id.tv_correct_mistake).performClick();
        Activity places = driver.next();
        assertTrue(places instanceof PositionCorrectActivity);
        TextView homeStatus = places.findViewById(R.id.tv_statue_1);
        assertTrue(AppDriver.waitFor(() -> places.getString(R.string.correct_no_settting).contentEquals(homeStatus.getText()), 15000));

        AppDriver.click(places, R.id.rl_home);
        // Robolectric only records the activity started for a result. The test starts that intent
        // itself and later feeds the result back with receiveResult.
        ShadowActivity.IntentForResult open = shadowOf(places).getNextStartedActivityForResult();
        Activity correct = driver.start(open.intent);
        GoogleMap googleMap = ((MapView) correct.findViewById(R.id.map_view)).getMapForTest();
        // The result is not asserted. The wait only gives the map time to place at least two
        // markers before the camera is moved.
        AppDriver.waitFor(() -> googleMap.getMarkers().size() >= 2, 15000);
        // the parent drags the map to where home really is
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(22.5500, 114.0600)));
        // Lets queued main-thread work run after the camera move, so the new target is picked up
        // before the change-position button is pressed.
        AppDriver.idle();
        AppDriver.click(correct, R.id.tv_change_position);
        dialog(correct).getView().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(watch, "PositionCorrect").isEmpty(), 15000));
        List<Map<String, Object>> corrections = AppDriver.server().records(watch, "PositionCorrect");
        assertEquals("1", corrections.get(0).get("num"));
        assertEquals(correct.getString(R.string.correct_type_home), corrections.get(0).get("name"));
        // The corrected point is the camera target set above, 22.5500 and 114.0600. Both are
        // compared within 0.001, so 22.55 and 114.06 pass even if the app trims trailing digits.
        assertEquals(22.55, Double.parseDouble((String) corrections.get(0).get("lat_correct")), 1e-3);
        assertEquals(114.06, Double.parseDouble((String) corrections.get(0).get("lng_correct")), 1e-3);

        assertTrue(AppDriver.waitFor(correct::isFinishing, 15000));
        // Replays the correction screen's result code and intent into the places screen as if it
        // had returned. The next wait expects this to turn the home status to set.
        shadowOf(places).receiveResult(open.intent, shadowOf(correct).getResultCode(), shadowOf(correct).getResultIntent());
        assertTrue(AppDriver.waitFor(() -> places.getString(R.string.correct_setted).contentEquals(homeStatus.getText()), 15000));
    }

    /**
     * Returns the first DialogFragment held by the activity's support fragment manager and fails
     * the test if none is attached. The cast requires the activity to be a FragmentActivity.
     */
    private static DialogFragment dialog(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        throw new AssertionError("no dialog");
    }
}
