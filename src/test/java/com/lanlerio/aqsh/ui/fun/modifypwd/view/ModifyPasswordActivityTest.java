/*
 * Tests the change-password screen, reached as entry 1 of the Me tab after signing in with
 * signIn("g36", null). The correct path enters the current password and a matching new and confirm
 * value. It expects the screen to finish, the server account to hold the hashed new password, and
 * the plain new password to be kept for auto-login. The error path enters a wrong current password
 * and expects an error on that field, the screen still open, and the server's password unchanged.
 */
package com.lanlerio.aqsh.ui.fun.modifypwd.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.server.HashUtil;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    /** L2: Me › Change password sends the new password, which the next login uses. */
    @Test
    public void changesThePassword() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", null);
        Activity home = driver.start(signIn.home);
        Activity screen = HomeScreens.meEntry(driver, home, 1);
        assertTrue(screen instanceof ModifyPasswordActivity);

        AppDriver.type(screen, R.id.modify_password_original_password, signIn.password);
        AppDriver.type(screen, R.id.modify_password_new_password, "Garden42x");
        AppDriver.type(screen, R.id.modify_password_confirm_password, "Garden42x");
        AppDriver.click(screen, R.id.modify_password_btn_submit);
        // The wait's result is not asserted; the next line checks finishing, so a timeout fails
        // there.
        AppDriver.waitFor(screen::isFinishing, 15000);

        assertTrue(screen.isFinishing());
        // The server stores HashUtil.encodePassword output, so the expected value is hashed the
        // same way before comparing.
        assertEquals(HashUtil.encodePassword("Garden42x"), AppDriver.server().account(signIn.account).get("password"));
        // The auto-login store keeps the plain new password, which the next login uses.
        assertEquals("Garden42x", AppHelper.getAutoLoginPassword(PreferenceStore.getInstance(AppDriver.app())));
    }

    /** L2 error path: a wrong current password is flagged on its field and nothing is sent. */
    @Test
    public void wrongCurrentPasswordIsRefused() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", null);
        Activity home = driver.start(signIn.home);
        // The stored value is read before any change, so the last assertion holds whatever form
        // the stored password takes.
        Object before = AppDriver.server().account(signIn.account).get("password");
        Activity screen = HomeScreens.meEntry(driver, home, 1);

        AppDriver.type(screen, R.id.modify_password_original_password, "Wrong123x");
        AppDriver.type(screen, R.id.modify_password_new_password, "Garden42x");
        AppDriver.type(screen, R.id.modify_password_confirm_password, "Garden42x");
        AppDriver.click(screen, R.id.modify_password_btn_submit);

        // The error is expected right after the click with no wait, so the wrong password must be
        // caught on the click itself.
        assertEquals(screen.getString(R.string.modify_password_error_original_password),
                ((EditText) screen.findViewById(R.id.modify_password_original_password)).getError().toString());
        assertFalse(screen.isFinishing());
        // Comparing to the earlier value shows no change request reached the server.
        assertEquals(before, AppDriver.server().account(signIn.account).get("password"));
    }
}
