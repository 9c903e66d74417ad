/*
 * Robolectric check that a video call from home, for a g36 signed in with "RY:6", opens
 * TxDialActivity both from the home's video_chat button and from a VideoChatItem built on the home
 * activity. CallTests.phone() runs first to prepare the call side, and driver.next() returns the
 * activity started by each action.
 */
package com.lanlerio.aqsh.main.aqshhome;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.device.VideoChatItem;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;
import com.lanlerio.txcall.TxDialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoChatButtonTest {
    @Test
    public void videoCallOpensTheDialScreenOfTheWatchsService() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:6");
        Activity home = driver.start(in.home);
        AppDriver.click(home, R.id.video_chat);
        // Each action must start the dial screen on its own; next() takes the screen just started,
        // so the second check only sees what the item's click started.
        assertTrue(driver.next() instanceof TxDialActivity);
        new VideoChatItem(home).onClick();
        assertTrue(driver.next() instanceof TxDialActivity);
    }
}
