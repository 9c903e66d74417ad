package com.example.guardian;

import android.app.Activity;
import android.content.Intent;

import com.lanlerio.aqsh.ui.fun.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (run by {@link Start}, not a test: its name doesn't end in Test): the
 * Application from the manifest, then the launcher activity from its intent, then on as a user goes,
 * saving a PNG of each screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    @Test
    public void run() {
        AppDriver.server();
        AppDriver driver = new AppDriver();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppDriver.app(), WelcomeActivity.class);
        Activity screen = driver.start(launcher);
        report(driver, screen);
    }

    private static void report(AppDriver driver, Activity screen) {
        System.out.println("START reached " + screen.getClass().getSimpleName() + " -> " + driver.snap(screen, screen.getClass().getSimpleName()));
    }
}
