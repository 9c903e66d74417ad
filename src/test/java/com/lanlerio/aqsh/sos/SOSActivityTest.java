package com.lanlerio.aqsh.sos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SOSActivityTest {

    @Test
    public void sosNumbersReachTheWatchAndServerAndShowAgain() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity sos = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/sos"));
        // the screen shows what the server holds once it answers
        AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "SetInfo").isEmpty(), 15000);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(sos, "loadSetting") && ScreenHelp.loaded(sos, "findSetting"), 15000));
        AppDriver.type(sos, R.id.edit_text1, "13800000001");
        AppDriver.type(sos, R.id.edit_text2, "13800000002");
        AppDriver.click(sos, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> "13800000002".equals(setInfo(signIn).get("sosnumber2")), 15000));
        assertEquals("13800000001", setInfo(signIn).get("sosnumber1"));
        String command = String.valueOf(AppDriver.server().records(signIn.imei, "Command").get(0).get("cmd"));
        assertTrue(command, command.contains("com=D7") && command.contains("13800000001") && command.contains("13800000002"));

        sos.finish();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/sos"));
        EditText second = again.findViewById(R.id.edit_text2);
        assertTrue(AppDriver.waitFor(() -> "13800000002".contentEquals(second.getText()), 15000));
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.edit_text1)).getText().toString());
    }

    /** Contacts allowed in the system dialog: the picker opens for the number that asked. */
    @Test
    public void grantedContactsOpenThePicker() {
        AppDriver driver = new AppDriver();
        driver.signIn();
        Activity sos = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/sos"));
        AppDriver.click(sos, R.id.btn_pick2);
        assertEquals(6, shadowOf(sos).getLastRequestedPermission().requestCode);
        shadowOf(sos).getNextStartedActivityForResult(); // the system dialog
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        sos.onRequestPermissionsResult(6, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(sos).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick == null ? null : pick.intent.getAction());
        assertEquals(1102, pick.requestCode);
    }

    private static Map<String, Object> setInfo(AppDriver.SignIn signIn) {
        return AppDriver.server().records(signIn.imei, "SetInfo").get(0);
    }
}
