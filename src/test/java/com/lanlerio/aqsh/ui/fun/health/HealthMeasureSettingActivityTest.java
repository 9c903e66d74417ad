/*
 * Turns automatic health measuring on, picks the 60-minute interval from the popup list and saves.
 * It then checks the server's HealthAutoSet records and reopens the screen to see the interval and
 * the switch read back.
 */
package com.lanlerio.aqsh.ui.fun.health;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HealthMeasureSettingActivityTest {
    @Test
    public void autoMeasureEverySixtyMinutesIsStoredAndShownWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity setting = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://health/setting"));
        // The switch is toggled only after findAutoSet has loaded, so the click acts on the loaded
        // setting.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(setting, "findAutoSet"), 15000));
        AppDriver.click(setting, R.id.switch_compat);
        AppDriver.click(setting, R.id.ll_meausre_frequency);
        RecyclerView choices = ScreenHelp.popup().findViewById(R.id.rv_measure_frequency);
        // laidOut waits for four row views, since getChildAt(3) below would return null before the
        // rows are laid out.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(choices, 4), 15000));
        // the rows are 5, 10, 30 and 60 minutes
        View sixty = choices.getChildAt(3);
        // The click goes to the row's group view rather than to the row itself.
        sixty.findViewById(R.id.group_measure_frequency).performClick();
        AppDriver.click(setting, R.id.tv_save);
        // anyMatch allows several stored records; one of them must hold both isOpen "1" and
        // intervals "60".
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(in.imei, "HealthAutoSet").stream()
                .anyMatch(h -> "1".equals(h.get("isOpen")) && "60".equals(h.get("intervals"))), 15000));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://health/setting"));
        TextView frequency = again.findViewById(R.id.tv_meausre_frequency);
        // startsWith lets text such as a unit follow the 60.
        assertTrue(AppDriver.waitFor(() -> frequency.getText().toString().startsWith("60")
                && ((CompoundButton) again.findViewById(R.id.switch_compat)).isChecked(), 15000));
    }
}
