/*
 * Starts the launcher screen under Robolectric and follows where it goes next: the guide on a
 * first run, and a consent dialog first when the language is zh_CN. A returning user whose saved
 * config asks for a splash ad ends at login. State is set through AppSettings and PreferenceStore
 * before the screen starts, because the screen reads it as it opens. Each path is judged by the
 * activity AppDriver reports as started next and by the welcome screen finishing.
 */
package com.lanlerio.aqsh.ui.fun.welcome;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.ui.fun.guide.GuideActivity;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final AppDriver driver = new AppDriver();

    /**
     * Builds an explicit launcher intent aimed at WelcomeActivity, so most tests start it directly
     * without resolution.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppDriver.app(), WelcomeActivity.class.getName());
    }

    @Test
    public void applicationStartsAndLauncherShowsItsLayout() {
        AppDriver.server();
        assertTrue(AppDriver.app() instanceof AQSHApplication);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppDriver.app().getPackageName());
        // The intent is given a class only when the package manager resolves a launcher activity
        // for the package. A manifest without one leaves it null, and the next assertion fails.
        Intent resolved = AppDriver.app().getPackageManager().resolveActivity(launcher, 0) == null ? null
                : launcher.setClassName(AppDriver.app(), WelcomeActivity.class.getName());
        assertNotNull("the manifest names a launcher", resolved);
        Activity welcome = driver.start(resolved);
        assertTrue(welcome instanceof WelcomeActivity);
        assertNotNull(welcome.findViewById(android.R.id.content));
    }

    @Test
    public void firstRunGoesOnToTheGuide() {
        Activity welcome = driver.start(launcher());
        assertTrue(driver.awaitNext(15000) instanceof GuideActivity);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void chineseUserAgreesToTheTermsBeforeGoingOn() {
        AppSettings.getInstance().setLanguage("zh_CN");
        try {
            FragmentActivity welcome = (FragmentActivity) driver.start(launcher());
            // The consent dialog is taken to be the first fragment the screen holds, so this
            // assumes no other fragment is added before it.
            DialogFragment consent = (DialogFragment) welcome.getSupportFragmentManager().getFragments().get(0);
            assertTrue(AppDriver.shownText().contains(welcome.getString(R.string.pro_title)));
            // No activity has been started yet, so the screen is holding back until consent is
            // given.
            assertNull(shadowOf(AppDriver.app()).peekNextStartedActivity());

            consent.getDialog().findViewById(R.id.btn_ok).performClick();
            assertTrue(driver.awaitNext(15000) instanceof GuideActivity);
        } finally {
            // AppSettings outlives this test's application: later tests start in English again
            AppSettings.getInstance().setLanguage("en");
        }
    }

    @Test
    public void returningUserGoesThroughTheSplashAdStepToLogin() {
        // the guide was seen, an account logged in before, and the server's config asks for a
        // splash ad from TopOn, then AdMob
        PreferenceStore prefs = PreferenceStore.getInstance(AppDriver.app());
        // These keys are written before the screen starts because it reads them during start-up to
        // choose its path.
        prefs.putInt2("LAST_VERSION_SHOW_GUIDER", 4);
        prefs.putString2("AUTO_LOGIN_ACCOUNT", "parent");
        prefs.putBoolean2("MEMBER_IS_ACCOUNT", false);
        prefs.putString2("kpgg1", "1_0_0_0_1_topongg_gggg");
        long started = SystemClock.uptimeMillis();
        Activity welcome = driver.start(launcher());

        // neither stand-in fills: the screen tries the next source, then gives the ads up
        assertTrue(AppDriver.waitFor(() -> prefs.getIntOr("kpgg1ADV_CHOOSE_INDEX_NEXT", -2) != -2, 15000));
        // A further 600 ms lets the screen give the ads up and start login.
        AppDriver.advance(600);
        assertTrue(driver.next() instanceof LoginActivity);
        // Under Robolectric, SystemClock is the simulated clock, so this bounds the time advanced
        // by the waits rather than wall time.
        assertTrue("before the 3 s no-ad delay", SystemClock.uptimeMillis() - started < 3000);
        assertTrue(welcome.isFinishing());
    }
}
