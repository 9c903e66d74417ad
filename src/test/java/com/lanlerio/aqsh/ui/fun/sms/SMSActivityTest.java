/*
 * Sets the alert number and turns the battery option on in the SMS settings screen, then checks
 * the SetInfo record and the commands the server received. It then reopens the screen to see the
 * same state. Before typing, it waits for a SetInfo record to exist and for both loadSetting and
 * findSetting to report loaded, so the edit is made on top of what was fetched.
 */
package com.lanlerio.aqsh.ui.fun.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SMSActivityTest {

    @Test
    public void alertNumberAndSwitchesReachWatchAndServerAndShowAgain() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity sms = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/smsSetting"));
        // the screen shows what the server holds once it answers
        AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "SetInfo").isEmpty(), 15000);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(sms, "loadSetting") && ScreenHelp.loaded(sms, "findSetting"), 15000));
        AppDriver.type(sms, R.id.et_phone, "13800000005");
        AppDriver.click(sms, R.id.layout_battery);
        AppDriver.click(sms, R.id.btn_ok);
        // The first SetInfo record is the one edited, and its centernumber is polled until it
        // equals the typed number.
        assertTrue(AppDriver.waitFor(() -> "13800000005".equals(AppDriver.server().records(signIn.imei, "SetInfo").get(0).get("centernumber")), 15000));
        Map<String, Object> setInfo = AppDriver.server().records(signIn.imei, "SetInfo").get(0);
        // Battery is stored as "2" and sos as "1"; the reopened screen shows these as battery
        // selected and sos not.
        assertEquals("2", setInfo.get("batteryopen"));
        assertEquals("1", setInfo.get("sosopen"));
        List<Object> commands = AppDriver.server().records(signIn.imei, "Command").stream().map(c -> c.get("com")).collect(Collectors.toList());
        // The list of command codes is also the failure message, so a missing D5, D10 or D19 is
        // reported next to the codes that did arrive.
        assertTrue(commands.toString(), commands.containsAll(java.util.Arrays.asList("D5", "D10", "D19")));

        // The first screen is finished before the second opens, so the checks below read only the
        // new screen's fields.
        sms.finish();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/smsSetting"));
        EditText number = again.findViewById(R.id.et_phone);
        assertTrue(AppDriver.waitFor(() -> "13800000005".contentEquals(number.getText()), 15000));
        assertTrue(again.findViewById(R.id.tv_battery).isSelected());
        assertFalse(again.findViewById(R.id.tv_sos).isSelected());
    }
}
