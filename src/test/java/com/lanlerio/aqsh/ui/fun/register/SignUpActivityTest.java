/*
 * Drives sign-up from the login screen. fillSignUp waits for the captcha image, reads the expected
 * code from the server, and types the e-mail, the password and either the right code or one sure
 * to be wrong. It then ticks the protocol box and submits. With the right code the account appears
 * on the server, and leaving the success screen returns to login, which goes on to the home screen
 * without further input. With a wrong code the vcode error is shown, the screen stays open and no
 * account is made.
 */
package com.lanlerio.aqsh.ui.fun.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    /** Login › Sign up: the captcha image shown, its code and the account's e-mail and password filled in. */
    private Activity fillSignUp(String email, String password, boolean rightCode) {
        WatchServer server = AppDriver.server();
        Activity login = driver.start(LoginActivity.class);
        AppDriver.click(login, R.id.login_tv_register);
        Activity signUp = driver.next();
        assertTrue(signUp instanceof SignUpActivity);
        ImageView captcha = signUp.findViewById(R.id.iv_vcode);
        // The code is read only after the image has arrived, so it belongs to the captcha on
        // screen.
        assertTrue(AppDriver.waitFor(() -> captcha.getDrawable() != null, 15000));
        String code = server.latestCaptchaCode();
        AppDriver.type(signUp, R.id.et_phone, email);
        AppDriver.type(signUp, R.id.et_password, password);
        // A wrong code is any code that differs from the real one. If the real code is "000000",
        // "111111" is typed; otherwise "000000" is typed.
        AppDriver.type(signUp, R.id.et_vcode, rightCode ? code : code.equals("000000") ? "111111" : "000000");
        AppDriver.click(signUp, R.id.act_sign_up_cb_protocol);
        AppDriver.click(signUp, R.id.act_sign_up_btn_commit);
        return signUp;
    }

    @Test
    public void signUpWithTheCaptchaThenLogInWithTheNewAccount() {
        Activity signUp = fillSignUp("newmum@example.com", "pass1234", true);
        // awaitNext waits up to 15000 ms for the success screen that a successful commit starts.
        Activity success = driver.awaitNext(15000);
        assertTrue(success instanceof SignUpSuccessActivity);
        assertTrue(signUp.isFinishing());
        assertNotNull(AppDriver.server().account("newmum@example.com"));

        AppDriver.click(success, R.id.btn_cancel);
        Activity login = driver.next();
        assertTrue(login instanceof LoginActivity);
        // the new account and its password were kept: the login goes on by itself
        Activity home = driver.awaitNext(15000);
        assertEquals("HomeActivity", home.getClass().getSimpleName());
    }

    @Test
    public void wrongCaptchaCodeIsRefused() {
        Activity signUp = fillSignUp("other@example.com", "pass1234", false);
        // The error arrives after the server replies, so the shown text is polled rather than read
        // once.
        assertTrue(AppDriver.waitFor(() -> signUp.getString(R.string.sign_up_vcode_error).equals(AppDriver.shownText()), 15000));
        assertFalse(signUp.isFinishing());
        assertNull(AppDriver.server().account("other@example.com"));
    }
}
