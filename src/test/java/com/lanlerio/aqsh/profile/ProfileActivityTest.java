/*
 * Picks the third profile choice on the profile screen and confirms it, then expects the matching
 * command string to reach the fake server for the watch's IMEI. The screen is then opened a second
 * time, and the test waits for the third choice's icon to be selected. That shows the choice is
 * read back when the screen reopens, not held only by the first screen.
 */
package com.lanlerio.aqsh.profile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Test
    public void chosenProfileIsSentToTheWatchAndShownWhenReopened() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity profile = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/profile"));
        AppDriver.click(profile, R.id.layout_3);
        AppDriver.click(profile, R.id.btn_ok);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.commandSent(in.imei, "com=D57&param1=3"), 15000));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/profile"));
        assertTrue(AppDriver.waitFor(() -> again.findViewById(R.id.iv_3).isSelected(), 15000));
    }
}
