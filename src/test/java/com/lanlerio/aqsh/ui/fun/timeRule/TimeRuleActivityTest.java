/*
 * Changes the time rule from the value the watch's "TS:0" flag gives (time_rule_0) to the other
 * one through the wheel popup, then saves. It checks that command D227 with param1=1 was sent and
 * that a reopened screen shows the new rule. The expected texts are read from the string resources
 * through the activity, so the test follows the locale the screen uses.
 */
package com.lanlerio.aqsh.ui.fun.timeRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeRuleActivityTest {
    @Test
    public void ruleChosenOnTheWheelIsSentAndShownWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "TS:0");
        Activity rule = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://time_rule"));
        assertEquals(rule.getString(R.string.time_rule_0), text(rule));
        AppDriver.click(rule, R.id.layout_time_rule);
        View popup = ScreenHelp.popup();
        // a tap below the middle row of the wheel picks the row under it: the last of the two
        ScreenHelp.touch(popup.findViewById(R.id.pop_login_choose_server_wv_time_rule), 10, 5000);
        popup.findViewById(R.id.pop_login_choose_server_tv_confirm).performClick();
        // Confirming the popup updates the screen's text at once, before anything is saved.
        assertEquals(rule.getString(R.string.time_rule_1), text(rule));
        AppDriver.click(rule, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(in.imei, "com=D227&param1=1"), 15000));

        // Waits for the screen to report updateTimeRule as loaded, so the second screen starts
        // only after the save has been answered.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(rule, "updateTimeRule"), 15000));
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://time_rule"));
        assertEquals(rule.getString(R.string.time_rule_1), text(again));
    }

    private static String text(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_time_rule_value)).getText().toString();
    }
}
