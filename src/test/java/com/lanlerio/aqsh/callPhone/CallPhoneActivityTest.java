/*
 * Enters a watch number on the call-phone screen and submits it. The test checks three things: a
 * dial intent is started for that number, the server keeps a "DevicePhone" record with it, and the
 * number is filled back in when the screen opens again. The screen is reached through its router
 * route, as the app itself would reach it.
 */
package com.lanlerio.aqsh.callPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallPhoneActivityTest {

    @Test
    public void watchNumberIsKeptAndDialled() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity call = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/callPhone"));
        AppDriver.type(call, R.id.act_call_phone_ed_phone, "13700000001");
        AppDriver.click(call, R.id.act_call_phone_tv_submit);
        // getNextStartedActivity takes the oldest queued intent, so the dial intent must be the
        // first screen asked for after the submit.
        Intent dial = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000001", dial.getDataString());
        // The server write happens asynchronously. The wait passes once any "DevicePhone" record
        // for the watch has "phone" equal to the typed number.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "DevicePhone").stream()
                .anyMatch(phone -> "13700000001".equals(phone.get("phone"))), 15000));
        // the answer is kept for the next opening once it has been read
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(call, "updateDevicePhone"), 15000));

        call.finish();
        // The second screen reads the kept number as it loads, so the test waits for the EditText
        // content instead of checking it at once.
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/callPhone"));
        assertTrue(AppDriver.waitFor(() -> "13700000001".contentEquals(((EditText) again.findViewById(R.id.act_call_phone_ed_phone)).getText()), 15000));
    }
}
