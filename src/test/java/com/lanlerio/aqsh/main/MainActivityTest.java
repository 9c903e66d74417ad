/*
 * Checks two prompts home shows after login. For the auto-start prompt, the first check only
 * records the time, and once over a day has passed, confirming sets "HAVE_SET_AUTO_START" and
 * opens the app-details settings. For the simple-password prompt, a login with a password the app
 * treats as simple makes home show a dialog whose confirm opens ModifyPasswordActivity.
 */
package com.lanlerio.aqsh.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.ui.fun.modifypwd.view.ModifyPasswordActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** L7: a day after the first check, home asks to allow auto-start; yes opens the phone's settings and stops the prompt. */
    @Test
    public void autoStartPromptOpensTheSettings() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", null);
        PreferenceStore prefs = PreferenceStore.getInstance(AppDriver.app());
        // 26 * 3600 * 1000L is 93,600,000 ms, which is more than the 86,400,000 ms in a day, so
        // home sees the first check as over a day old.
        prefs.putLong2("CLOSE_AUTO_START_DIALOG_TIME", System.currentTimeMillis() - 26 * 3600 * 1000L);
        driver.start(signIn.home);

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppDriver.app().getString(R.string.auto_start_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        assertTrue(prefs.getBoolean("HAVE_SET_AUTO_START"));
        boolean settingsOpened = false;
        Intent started;
        // Every queued start is drained, since other screens may be asked for before the settings
        // one. The |= keeps the flag true once the settings action is seen.
        while ((started = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
            settingsOpened |= Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction());
        }
        assertTrue(settingsOpened);
    }

    /** L7 rule: the first check only notes the day, so no prompt shows on the day of install. */
    @Test
    public void noAutoStartPromptOnTheFirstDay() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", null);
        driver.start(signIn.home);

        // No earlier time is stored, so this first check only writes
        // "CLOSE_AUTO_START_DIALOG_TIME" and shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(PreferenceStore.getInstance(AppDriver.app()).getLong("CLOSE_AUTO_START_DIALOG_TIME") > 0);
    }

    /** B1 rule: after a login with a simple password, home prompts for a change; its confirm opens the password change. */
    @Test
    public void simplePasswordPromptOpensThePasswordChange() {
        AppDriver driver = new AppDriver();
        // The suffix is in the range 0 to 999999, so repeated runs against the same server usually
        // get a new account name.
        String account = "simple" + System.nanoTime() % 1000000;
        AppDriver.server().addAccount(account, "abc123");
        AppDriver.server().addWatch("869999000000020", "g36", null);
        AppDriver.server().bindWatch(account, "869999000000020", "Kid", "Dad");
        Intent login = new Intent(AppDriver.app(), LoginActivity.class).putExtra("KEY_AUTO_LOGIN_STOP", true);
        // logIn fills the login screen and returns the intent of the home it opens, which is then
        // started.
        FragmentActivity home = (FragmentActivity) driver.start(driver.logIn(driver.start(login), account, "abc123"));

        // The prompt is the dialog fragment whose tv_tip reads tips_modify_pwd. Fragments without
        // a dialog are skipped, and findFirst().get() throws when no such prompt shows, which
        // fails the test.
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && home.getString(R.string.tips_modify_pwd).equals(((TextView) ((DialogFragment) f).getDialog().findViewById(R.id.tv_tip)).getText().toString()))
                .findFirst().get();
        prompt.getDialog().findViewById(R.id.btn_ok).performClick();

        assertEquals(ModifyPasswordActivity.class.getName(), HomeScreens.nextScreen(15000).getComponent().getClassName());
    }
}
