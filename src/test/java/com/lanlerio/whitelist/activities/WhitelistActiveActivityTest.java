/*
 * Switches between the two whitelist screens and checks both the screens and the server. First,
 * one RefusePhoneRecord record is put on the server. Enabling must replace the not-active screen
 * with WhitelistActiveActivity, set the DidRefusePhoneSet open value to "1" and show a count of 1.
 * Disabling must lead to WhitelistNotActiveActivity, with open back at "0".
 */
package com.lanlerio.whitelist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WhitelistActiveActivityTest {

    @Test
    public void whitelistIsTurnedOnShowsRefusedCallsAndIsTurnedOff() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // A LinkedHashMap keeps tel ahead of c_time in the stored record.
        Map<String, Object> refused = new LinkedHashMap<>();
        refused.put("tel", "13600000000");
        refused.put("c_time", "2024-05-01 08:30:00");
        AppDriver.server().putRecord(signIn.imei, "RefusePhoneRecord", refused);

        Activity off = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device_whitelist_not_active"));
        AppDriver.click(off, R.id.act_whitelist_not_active_btn_enable);
        Activity on = driver.awaitNext(15000);
        assertTrue(on instanceof WhitelistActiveActivity);
        assertTrue(off.isFinishing());
        // This is read once, right after the active screen appeared, so the server must already
        // hold the new state by then.
        assertEquals("1", state(signIn));
        TextView count = on.findViewById(R.id.act_whitelist_active_tv_count);
        // The expected count matches the single record put above. It is polled, so it may be
        // filled in after the screen opens.
        assertTrue(AppDriver.waitFor(() -> "1".contentEquals(count.getText()), 15000));

        AppDriver.click(on, R.id.act_whitelist_active_btn_unable);
        assertTrue(driver.awaitNext(15000) instanceof WhitelistNotActiveActivity);
        assertEquals("0", state(signIn));
    }

    /**
     * String.valueOf makes a number 1 and a string "1" both read "1", and an absent open value
     * reads "null".
     */
    private static String state(AppDriver.SignIn signIn) {
        return String.valueOf(AppDriver.server().records(signIn.imei, "DidRefusePhoneSet").get(0).get("open"));
    }
}
