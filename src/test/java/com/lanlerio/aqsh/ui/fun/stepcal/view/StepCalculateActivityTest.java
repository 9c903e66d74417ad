package com.lanlerio.aqsh.ui.fun.stepcal.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StepCalculateActivityTest {
    @Test
    public void stepLengthIsStoredAndShownWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity settings = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/health/step_setting"));
        enterStepLength(settings, "65");
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(in.imei, "HealthSet").stream()
                .anyMatch(h -> "65".equals(h.get("stepover"))), 15000));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/health/step_setting"));
        TextView shown = again.findViewById(R.id.step_cal_tv_step_length);
        assertTrue(AppDriver.waitFor(() -> "65".equals(shown.getText().toString()), 15000));
    }

    /** The step length must be 10 to 99 cm: 100 gets the field's error and nothing is sent. */
    @Test
    public void stepLengthOutOfRangeIsRefused() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity settings = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/health/step_setting"));
        EditText input = enterStepLength(settings, "100");
        assertEquals(settings.getString(R.string.step_cal_error_step_over), String.valueOf(input.getError()));
        AppDriver.waitFor(() -> false, 500);
        assertTrue(AppDriver.server().records(in.imei, "HealthSet").stream().noneMatch(h -> h.containsKey("stepover")));
    }

    /** A step length the server refuses (the watch was unbound elsewhere) is not shown as the one set. */
    @Test
    public void refusedStepLengthIsNotShown() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity settings = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/health/step_setting"));
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(settings, "findHealthSettingInfo"), 15000));
        TextView shown = settings.findViewById(R.id.step_cal_tv_step_length);
        String before = shown.getText().toString();
        com.lanlerio.aqsh.data.entity.User user = com.lanlerio.aqsh.application.AQSHApplication.getInstance().getCurrentUser();
        app.api.ApiClient.addDeviceRecord(user.getUserId(), in.imei, "", user.getLoginname()).toBlocking().first();
        enterStepLength(settings, "65");
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(settings, "updateStepOver"), 15000));
        assertEquals(before, shown.getText().toString());
    }

    /** Opens the step length row's dialog, types the value and confirms it. */
    private static EditText enterStepLength(Activity settings, String value) {
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(settings, "findHealthSettingInfo"), 15000));
        AppDriver.click(settings, R.id.layout_step_length);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        EditText input = dialog.findViewById(R.id.txt_msg);
        input.setText(value);
        dialog.findViewById(R.id.btn_pos).performClick();
        AppDriver.idle();
        return input;
    }
}
