/*
 * Drives the app-control screen against a test server whose "AppFn" records list the watch's apps,
 * where app_disable 1 is shown as enabled. A switch press must write app_disable "2" back to the
 * server. The first test then follows the offered time-period screen and checks the "AppFnTime"
 * record it saves. The second test checks that the switched state survives the RecyclerView
 * recycling and rebinding the row.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppControlActivityTest {

    @Test
    public void appIsDisabledAndItsTimePeriodSet() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // app_disable 1 is the state the screen shows as enabled, which the check on the first
        // row's text below relies on.
        AppDriver.server().putRecord(signIn.imei, "AppFn", Map.of("app_uid", "com.watch.games", "app_name", "Games", "app_disable", 1));
        AppDriver.server().putRecord(signIn.imei, "AppFn", Map.of("app_uid", "com.watch.camera", "app_name", "Camera", "app_disable", 1));
        Activity control = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://app_control"));
        RecyclerView apps = control.findViewById(R.id.rv_app);
        // The test waits for both the adapter count and two laid-out rows, so getChildAt(0) is not
        // read before the first row is attached.
        assertTrue(AppDriver.waitFor(() -> apps.getAdapter().getItemCount() == 2 && ScreenHelp.laidOut(apps, 2), 15000));
        assertTrue(ScreenHelp.texts(apps.getChildAt(0)).contains(control.getString(R.string.app_control_enable)));

        // disabled by its switch; with no time period yet, the app offers to set one
        View games = apps.getChildAt(0).findViewById(R.id.switch_compat);
        // The view is marked pressed before the click, so the click reads as a touch and not only
        // as a programmatic click.
        games.setPressed(true);
        games.performClick();
        // String.valueOf lets a stored number or string both compare against "2". get(0) is the
        // Games record, the first one put.
        assertTrue(AppDriver.waitFor(() -> "2".equals(String.valueOf(AppDriver.server().records(signIn.imei, "AppFn").get(0).get("app_disable"))), 15000));
        // The wait is for the dialog's btn_ok view, not only for the dialog, so a dialog whose
        // content is not yet inflated does not count.
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null, 15000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.idle();

        // the period 21:00 to 07:00 (next day)
        Intent open = shadowOf(control).getNextStartedActivityForResult().intent;
        Activity setting = driver.start(open);
        RecyclerView periods = setting.findViewById(R.id.rv_app);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(periods, 3), 15000));
        periods.getChildAt(0).performClick();
        // The wheels are set directly: hour to 21 and hour2 to 7, giving a 21:00 start and a 07:00
        // end. Because the end is earlier than the start, the row shows the next-day label.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(21);
        ((WheelView) picker.findViewById(R.id.hour2)).setCurrentItem(7);
        picker.findViewById(R.id.ok).performClick();
        AppDriver.idle();
        // The row joins start, "-", the next-day string and the end. The server record below gets
        // the plain "21:00-07:00".
        assertTrue(ScreenHelp.texts(periods).contains("21:00-" + setting.getString(R.string.app_control_next_day) + "07:00"));
        AppDriver.click(setting, R.id.btn_ok);
        // Saving finishes the setting screen. The record is read only after that, once it has been
        // written.
        assertTrue(AppDriver.waitFor(setting::isFinishing, 15000));
        Map<String, Object> period = AppDriver.server().records(signIn.imei, "AppFnTime").get(0);
        assertEquals("21:00-07:00", period.get("time"));
        assertEquals("1", period.get("open"));
    }

    @Test
    public void appDisabledByItsSwitchStillShowsDisabledWhenScrolledBackTo() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // Thirty apps make the list longer than the screen, so scrolling to the end recycles the
        // first row's view.
        for (int i = 0; i < 30; i++) {
            AppDriver.server().putRecord(signIn.imei, "AppFn", Map.of("app_uid", "com.watch.app" + i, "app_name", "App " + i, "app_disable", 1));
        }
        Activity control = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://app_control"));
        RecyclerView apps = control.findViewById(R.id.rv_app);
        assertTrue(AppDriver.waitFor(() -> apps.getAdapter().getItemCount() == 30 && ScreenHelp.laidOut(apps, 2), 15000));

        View first = ScreenHelp.row(apps, 0).findViewById(R.id.switch_compat);
        first.setPressed(true);
        first.performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "AppFn").stream()
                .anyMatch(app -> "2".equals(String.valueOf(app.get("app_disable")))), 15000));

        // the list scrolled down to its end and back up: the first row is bound again
        apps.scrollToPosition(29);
        // The row is fetched at each stop so the list reaches that position before moving on.
        // Going to the end, the middle and then the start makes the first row leave the screen and
        // come back.
        ScreenHelp.row(apps, 29);
        apps.scrollToPosition(15);
        ScreenHelp.row(apps, 15);
        apps.scrollToPosition(0);
        View row = ScreenHelp.row(apps, 0);
        // After rebinding, the switch and the label must both show disabled. A holder that kept a
        // recycled row's state would show another app's state.
        assertTrue(((Checkable) row.findViewById(R.id.switch_compat)).isChecked());
        assertTrue(ScreenHelp.texts(row).contains(control.getString(R.string.app_control_disable)));
    }
}
