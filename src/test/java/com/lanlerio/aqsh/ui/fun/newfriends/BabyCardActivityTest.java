/*
 * Fills the baby-card screen with a name and a phone number and saves it. It checks that the
 * screen finishes with RESULT_OK and that the first "DeviceCard" record stored for the watch holds
 * the typed values.
 */
package com.lanlerio.aqsh.ui.fun.newfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BabyCardActivityTest {
    @Test
    public void savedCardGoesToTheWatchAndBackToTheCaller() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();
        Activity page = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://baby_card"));

        AppDriver.type(page, R.id.et_name, "Tom");
        AppDriver.type(page, R.id.et_phone, "13912345678");
        AppDriver.click(page, R.id.btn_ok);

        assertTrue(AppDriver.waitFor(page::isFinishing, 15000));
        // Robolectric's shadow reads the result code the screen set before finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Map<String, Object> card = AppDriver.server().records(user.imei, "DeviceCard").get(0);
        assertEquals("Tom", card.get("name"));
        assertEquals("13912345678", card.get("phone"));
    }
}
