package com.lanlerio.aqsh.temp.tempAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TempExceptionAlarmActivityTest {
    /** A new number typed before a bound is picked is the one saved, not the stored one. */
    @Test
    public void theTypedNumberIsSavedAfterABoundIsPicked() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        AppDriver.server().putRecord(in.imei, "BodytempWarnSet",
                Map.of("type", "0", "open", "1", "lowbt", "34.0", "highbt", "38.0", "tel", "13900139000"));
        Activity alarm = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://tempExceptionAlarm"));
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(alarm, "findBodyTempWarnSetInfo"), 15000));

        AppDriver.type(alarm, R.id.act_temp_et_phone, "13800138000");
        AppDriver.click(alarm, R.id.act_temp_tv_lower_setting);
        ScreenHelp.popup().findViewById(R.id.pop_temp_tv_sure).performClick();
        AppDriver.click(alarm, R.id.lib_tv_right);
        assertTrue(AppDriver.waitFor(alarm::isFinishing, 15000));
        assertEquals("13800138000", AppDriver.server().records(in.imei, "BodytempWarnSet").get(0).get("tel"));
    }
}
