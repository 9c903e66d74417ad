/*
 * Walks Me › Log out from a signed-in home. The test checks the confirm dialog's question, Cancel
 * and OK, confirms it, and expects the login screen to be asked for with "KEY_AUTO_LOGIN_STOP"
 * true. By then the saved auto-login password must be empty and home must be finishing.
 */
package com.lanlerio.aqsh.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutItemTest {

    /**
     * L6: Me › Log out asks first, in a dialog that shows its question, Cancel and OK; once confirmed, it
     * forgets the saved password, closes the screens and opens the login without auto-login.
     */
    @Test
    public void logoutReturnsToLogin() {
        AppDriver driver = new AppDriver();
        // HomeScreens.home returns the elder home instead when home hands over to it, so the Me
        // tab is read on whichever screen stays open.
        Activity home = HomeScreens.home(driver, "g36", null);
        HomeScreens.tab(home, 1);

        AppDriver.click(home, R.id.btn_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView question = dialog.findViewById(R.id.tv_tip);
        assertEquals(home.getString(R.string.login_out_tip), question.getText().toString());
        // A positive height shows the question is laid out in the dialog, not only set as text.
        assertTrue(question.getHeight() > 0);
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
        // confirm taps OK on the last dialog fragment, so this passes only if the logout dialog is
        // a DialogFragment.
        HomeScreens.confirm(home);

        Intent login = HomeScreens.nextScreen(15000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("KEY_AUTO_LOGIN_STOP", false));
        // An empty string, not null, is what the logout leaves as the auto-login password.
        assertEquals("", AppHelper.getAutoLoginPassword(PreferenceStore.getInstance(AppDriver.app())));
        assertTrue(home.isFinishing());
    }
}
