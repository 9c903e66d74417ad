/*
 * Seeds two FaceAuth records for the watch, opens the face-lock screen, turns face unlock on and
 * then approves the watch's pending request. Each action goes through a confirmation dialog whose
 * ok button is pressed. The test checks both what the screen shows and the FaceAuthSet and
 * FaceAuth records the server ends with.
 */
package com.lanlerio.aqsh.ui.fun.facelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Checkable;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FaceLockActivityTest {

    @Test
    public void faceUnlockIsTurnedOnAndTheWatchRequestApproved() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // the watch did not know the face and asks to be unlocked (an hour after a request refused): the newest shows
        AppDriver.server().putRecord(signIn.imei, "FaceAuth", Map.of("auth_type", 2, "timep", String.valueOf(System.currentTimeMillis() - 3600000)));
        // Its timep is an hour later than the first one, and it is put second, which is why it is
        // read back at index 1 further down.
        AppDriver.server().putRecord(signIn.imei, "FaceAuth", Map.of("auth_type", 0, "timep", String.valueOf(System.currentTimeMillis())));
        Activity lock = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device_fr"));
        Checkable open = lock.findViewById(R.id.switch_compat);
        // The screen counts as ready once the open row is enabled and the handling text is shown;
        // at that point the switch is expected to be off.
        assertTrue(AppDriver.waitFor(() -> lock.findViewById(R.id.rl_open_face_lock).isEnabled()
                && lock.findViewById(R.id.tv_face_lock_handle).isShown(), 15000));
        assertFalse(open.isChecked());

        // turned on after the question
        AppDriver.click(lock, R.id.rl_open_face_lock);
        // getLatestDialog must be read straight after the click so it returns the question that
        // click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(AppDriver.waitFor(open::isChecked, 15000));
        // The server stores use_open as the string "1", not as a number.
        assertEquals("1", AppDriver.server().records(signIn.imei, "FaceAuthSet").get(0).get("use_open"));
        // Once face unlock is on, the label offers to close it.
        assertEquals(lock.getString(R.string.face_lock_close), ((TextView) lock.findViewById(R.id.tv_face_lock_open)).getText().toString());

        // the request approved
        AppDriver.click(lock, R.id.root_face_Lock_status);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TextView status = lock.findViewById(R.id.iv_face_lock_request_status);
        assertTrue(AppDriver.waitFor(() -> lock.getString(R.string.face_lock_agree).contentEquals(status.getText()), 15000));
        // Index 1 is the newest request, the one the screen showed; approving it must turn its
        // auth_type to "1".
        assertEquals("1", AppDriver.server().records(signIn.imei, "FaceAuth").get(1).get("auth_type"));
    }
}
