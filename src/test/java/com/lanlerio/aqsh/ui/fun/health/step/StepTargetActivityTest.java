/*
 * Picks a step target on the wheel and confirms. The server must then store 3000 in a HealthSet
 * record, and the reopened screen must show 3000 with the wheel back at position 4.
 */
package com.lanlerio.aqsh.ui.fun.health.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StepTargetActivityTest {
    @Test
    public void targetPickedOnTheWheelIsStoredAndShownWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity target = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/health/step_target"));
        // options run 1000, 1500, ... so position 4 is 3000
        ((WheelPicker) target.findViewById(R.id.wheel_view)).setSelectedItemPosition(4);
        AppDriver.click(target, R.id.btn_ok);
        // anyMatch accepts any stored HealthSet record whose targetstep is 3000.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(in.imei, "HealthSet").stream()
                .anyMatch(h -> "3000".equals(h.get("targetstep"))), 15000));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/health/step_target"));
        TextView shown = again.findViewById(R.id.tv_target);
        assertTrue(AppDriver.waitFor(() -> "3000".equals(shown.getText().toString()), 15000));
        // Position 4 read back shows that the stored 3000 is mapped back to its wheel index: 1000
        // + 4 × 500.
        assertEquals(4, ((WheelPicker) again.findViewById(R.id.wheel_view)).getCurrentItemPosition());
    }
}
