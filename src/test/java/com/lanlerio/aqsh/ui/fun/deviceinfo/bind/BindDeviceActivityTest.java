/*
 * Exercises the add-watch form with a fresh account in each test. openBindForm registers the
 * account with the fake server, logs in through LoginActivity and routes to the bind screen. The
 * tests cover a bind by registration code and its effect on the app's device list and the device
 * list screen, refusals for an empty or unknown code, and a scanned result filling the code field.
 * shows searches a view tree for a TextView with given text.
 */
package com.lanlerio.aqsh.ui.fun.deviceinfo.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.dawoodwatches.R;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BindDeviceActivityTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    /** An account with no watch yet, logged in, on the add-device form. */
    private Activity openBindForm(String login) {
        AppDriver.server().addAccount(login, "secret1");
        driver.logIn(driver.start(LoginActivity.class), login, "secret1");
        return driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/bind"));
    }

    @Test
    public void bindsAWatchByItsCode() {
        AppDriver.server().addWatch("869876543210987", "S8", null);
        Activity bind = openBindForm("bindparent");
        AppDriver.type(bind, R.id.et_reg_code, "869876543210987");
        AppDriver.type(bind, R.id.et_nickname, "Tom");
        AppDriver.click(bind, R.id.btn_ok);

        assertTrue(AppDriver.waitFor(bind::isFinishing, 15000));
        Device device = AQSHApplication.getInstance().getCurrentDevice();
        // The device id differs from the registration code typed, so this checks the id the bind
        // produced rather than echoed input.
        assertEquals("6976432098", device.did);
        assertEquals("Tom", device.nickname);
        assertTrue(AQSHApplication.getInstance().getDevices().contains(device));
        // a first watch is listed once (the save is not read back into the list as well)
        assertEquals(1, AQSHApplication.getInstance().getDevices().size());
        // and the device list shows it
        Activity list = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/list"));
        assertTrue(AppDriver.waitFor(() -> shows(list.findViewById(R.id.recyclerView), "Tom"), 15000));
    }

    /**
     * Searches the view tree depth first and returns true as soon as a TextView's text equals text
     * exactly. Other leaves and empty groups give false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void refusesAnEmptyOrUnknownCode() {
        Activity bind = openBindForm("bindparent2");
        AppDriver.type(bind, R.id.et_nickname, "Tom");
        // With a nickname but no code, the OK button stays disabled, so the form cannot be sent.
        assertFalse("no code, no bind", bind.findViewById(R.id.btn_ok).isEnabled());

        AppDriver.type(bind, R.id.et_reg_code, "869999999999999");
        AppDriver.click(bind, R.id.btn_ok);
        // the server knows no such watch: "bind failed" with its reason
        assertTrue(AppDriver.waitFor(() -> AppDriver.shownText() != null && AppDriver.shownText().contains("device does not exist"), 15000));
        assertFalse(bind.isFinishing());
        // The refused bind leaves the app's device list empty for this new account.
        assertTrue(AQSHApplication.getInstance().getDevices().isEmpty());
    }

    @Test
    public void scannedCodeFillsTheForm() {
        // the user allowed the camera and media the form asks for
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        Activity bind = openBindForm("bindparent3");
        AppDriver.click(bind, R.id.btn_scan);
        ShadowActivity.IntentForResult scan = shadowOf(bind).getNextStartedActivityForResult();
        // The scan button must start CaptureActivity for a result, and that intent is reused below
        // to start it.
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // the camera reads a QR code whose text carries the registration code
        Activity capture = driver.start(new Intent(scan.intent).putExtra("PARAM", "https://qr.example/w?reg=869876543210987"));
        assertTrue(capture.isFinishing());
        // Robolectric does not deliver results, so the capture screen's result is replayed into
        // the form and then idled before the field is read.
        shadowOf(bind).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        AppDriver.idle();
        assertEquals("869876543210987", ((TextView) bind.findViewById(R.id.et_reg_code)).getText().toString());
    }
}
