/*
 * From a signed-in home screen, opens Me entry 5, the account deletion screen, and confirms. The
 * app must then go to the login screen with auto login stopped. The test server must have no
 * account for the user, and the freed watch must bind to a new account under the same device id.
 */
package com.lanlerio.aqsh.ui.fun.cancellationaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CancellationAccountActivityTest {

    /** L4: Me › Delete account, once confirmed, deletes the account and its watch binding on the server and logs out. */
    @Test
    public void deletesTheAccountAndLogsOut() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", null);
        Activity home = driver.start(signIn.home);
        Activity screen = HomeScreens.meEntry(driver, home, 5);
        assertTrue(screen instanceof CancellationAccountActivity);

        AppDriver.click(screen, R.id.btn_cancellation_account);
        // The delete button only asks first. HomeScreens.confirm answers that question before any
        // started intent is read.
        HomeScreens.confirm(screen);
        Intent login = HomeScreens.nextScreen(15000);

        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default is false, so a missing extra fails this check.
        assertTrue(login.getBooleanExtra("KEY_AUTO_LOGIN_STOP", false));
        assertNull(AppDriver.server().account(signIn.account));
        // the watch is free again: another account can bind it as its administrator
        AppDriver.server().addAccount("other" + signIn.account, "secret99");
        // bindWatch returning the old did shows that the watch's record remains and only its
        // binding was removed.
        assertEquals(signIn.did, AppDriver.server().bindWatch("other" + signIn.account, signIn.imei, "Kid", "Mum"));
    }
}
