/*
 * Follows a password reset from the login screen. The forgot link opens ForgotPwdActivity, and the
 * e-mailed code is read back from the server and entered. The next screen takes the new password
 * twice. The login screen, reopened with the reset action, must then accept the new password. Each
 * screen is taken from driver.next or driver.awaitNext, so the order of clicks decides which
 * activity each assertion sees.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.guardian.AppDriver;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest {
    @Test
    public void codeByEmailThenNewPasswordThenLogInWithIt() {
        WatchServer server = AppDriver.server();
        server.addAccount("dad@example.com", "oldpass1");
        AppDriver driver = new AppDriver();
        Activity login = driver.start(LoginActivity.class);
        AppDriver.click(login, R.id.login_tv_forget_password);
        Activity forgot = driver.next();
        assertTrue(forgot instanceof ForgotPwdActivity);

        AppDriver.type(forgot, R.id.email, "dad@example.com");
        AppDriver.click(forgot, R.id.btn_verify_code);
        // The code exists only after the request reaches the server, so the test waits for
        // mailCode to turn non-null before typing it.
        assertTrue(AppDriver.waitFor(() -> server.mailCode("dad@example.com") != null, 15000));
        AppDriver.type(forgot, R.id.verify_code, server.mailCode("dad@example.com"));
        AppDriver.click(forgot, R.id.next);
        Activity modify = driver.awaitNext(15000);
        assertTrue(modify instanceof ModifyPwdByEmailActivity);

        AppDriver.type(modify, R.id.pwd_new, "newpass2");
        AppDriver.type(modify, R.id.pwd_confirm, "newpass2");
        AppDriver.click(modify, R.id.submit);
        Activity loginAgain = driver.awaitNext(15000);
        assertTrue(loginAgain instanceof LoginActivity);
        // The reopened login must carry this action, which tells it apart from an ordinary start
        // of the screen.
        assertEquals("ACTION_RESET_PASSWORD", loginAgain.getIntent().getAction());
        // Logging in with the new password must reach the home activity, which shows the reset
        // took effect on the server.
        Intent home = driver.logIn(loginAgain, "dad@example.com", "newpass2");
        assertEquals("com.lanlerio.aqsh.main.aqshhome.HomeActivity", home.getComponent().getClassName());
    }
}
