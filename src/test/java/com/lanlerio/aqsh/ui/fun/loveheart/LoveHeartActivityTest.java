/*
 * Drives the love-heart screen end to end. After sign-in it opens the screen by its route, types a
 * count, raises it by one with the add button and confirms. It then checks the server's account
 * field, the command sent to the watch and the screen's "modifyLoveHeart" load, and finally
 * reopens the screen to see the stored count shown again.
 */
package com.lanlerio.aqsh.ui.fun.loveheart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoveHeartActivityTest {
    @Test
    public void heartsAreSentToTheWatchKeptOnTheAccountAndShownWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity hearts = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/loveBonus"));
        AppDriver.type(hearts, R.id.value, "4");
        AppDriver.click(hearts, R.id.btn_add);
        AppDriver.click(hearts, R.id.btn_ok);
        // Typing 4 and pressing add once gives 5, so the account's "redheart" field must read "5".
        // String.valueOf makes the check hold whether the server keeps a number or a string.
        assertTrue(AppDriver.waitFor(() -> "5".equals(String.valueOf(AppDriver.server().account(in.account).get("redheart"))), 15000));
        assertTrue(ScreenHelp.commandSent(in.imei, "com=D23&param1=5"));
        // the account keeps the count the server answered with
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(hearts, "modifyLoveHeart"), 15000));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/loveBonus"));
        // A fresh activity has to read the count back, so seeing "5" here shows it came from the
        // account and not from the first screen's state.
        assertTrue(AppDriver.waitFor(() -> "5".contentEquals(((TextView) again.findViewById(R.id.value)).getText()), 15000));
    }
}
