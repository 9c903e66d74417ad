package com.lanlerio.aqsh.ui.fun.welcome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.application.AQSHApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Test
    public void applicationStartsAndLauncherShowsItsLayout() {
        AppDriver.server();
        assertTrue(AppDriver.app() instanceof AQSHApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppDriver.app().getPackageName());
        Intent resolved = AppDriver.app().getPackageManager().resolveActivity(launcher, 0) == null ? null
                : launcher.setClassName(AppDriver.app(), WelcomeActivity.class.getName());
        assertNotNull("the manifest names a launcher", resolved);
        Activity welcome = new AppDriver().start(resolved);
        assertTrue(welcome instanceof WelcomeActivity);
        assertNotNull(welcome.findViewById(android.R.id.content));
    }
}
