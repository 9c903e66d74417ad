/*
 * Signs in a watch whose health features are set by the sign-in string and stores one day's steps,
 * a blood pressure reading and an SpO2 reading, all dated now. It then opens the health screen and
 * polls until every tab's value has appeared.
 */
package com.lanlerio.aqsh.ui.fun.health;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewHealthActivityTest {
    /** A watch with steps and sleep (HH 1), heart rate with blood pressure (XY 2) and SpO2 (BO). */
    @Test
    public void whatTheWatchReportedShowsOnEachTab() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "HH:1_XY:2_BO:1");
        // A single timestamp serves every record; its first ten characters are today's date in
        // yyyy-MM-dd form.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        AppDriver.server().putRecord(in.imei, "HealthInfo", Map.of("currentday", now.substring(0, 10), "step", "5200", "turnover", "30"));
        AppDriver.server().putRecord(in.imei, "BpInfo", Map.of("pcp", "118", "pdp", "76", "pm", "72", "createtime", now));
        AppDriver.server().putRecord(in.imei, "BpOxyInfo", Map.of("oxy", "97", "c_time", now));

        Activity health = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/health"));
        // Each poll advances by 20 before reading the texts of the whole window, so views of every
        // tab are included.
        assertTrue(AppDriver.waitFor(() -> {
            AppDriver.advance(20);
            List<String> shown = ScreenHelp.texts(health.getWindow().getDecorView());
            // "118/76" joins pcp and pdp, "72" comes from pm and "97" from oxy; "Fair" appears in
            // no record, so it is the screen's own text.
            return shown.contains("5200") && shown.contains("Fair") && shown.contains("72")
                    && shown.contains("118/76") && shown.contains("97");
        }, 15000));
    }
}
