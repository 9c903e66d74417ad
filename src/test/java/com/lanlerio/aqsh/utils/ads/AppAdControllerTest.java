/*
 * Checks what happens when a signed-in home screen returns from the background with an
 * interstitial config saved. The app tries its ad sources, records when it did so, and stays on
 * the home screen. The screen is built with Robolectric's ActivityController so the test can drive
 * pause, stop, restart and resume by hand, which is what sets off the return path.
 */
package com.lanlerio.aqsh.utils.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.lanlerio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppAdControllerTest {

    /**
     * I1: back from the background, a signed-in account without membership is shown the
     * interstitial the config names; neither SDK fills, so after trying the next source the app
     * goes on where it was, with no ad shown.
     */
    @Test
    public void returnFromBackgroundTriesTheInterstitialsAndGoesOn() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        PreferenceStore prefs = PreferenceStore.getInstance(AppDriver.app());
        // the app's config: interstitials on return, from TopOn, then AdMob
        prefs.putString2("cpgg1", "1_0_0_0_1_topongg_gggg");
        // homeClass turns the sign-in's home intent into a class, so the same screen can be built
        // under a controller.
        ActivityController<Activity> home = Robolectric.buildActivity(homeClass(signIn), signIn.home).setup();
        // A condition that is never true simply lets 300 ms pass for start-up work. Activities
        // started so far are then cleared, so only starts caused by the return are seen later.
        AppDriver.waitFor(() -> false, 300);
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        // -1 shows that no ad time was stored during the first start, so a later positive value
        // can only come from the return.
        assertEquals(-1L, prefs.getLongOr("SG_LAST_WELCOME_ADV", -1));

        home.pause().stop();
        home.restart().start().resume();
        assertTrue(AppDriver.waitFor(() -> prefs.getIntOr("cpgg1ADV_CHOOSE_INDEX_NEXT", -2) != -2
                && prefs.getLongOr("SG_LAST_WELCOME_ADV", -1) > 0, 15000));
        // A further 6000 ms lets any ad timeout run out. After that, no activity may have been
        // started and home must still be open.
        AppDriver.advance(6000);
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertFalse(home.get().isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> homeClass(AppDriver.SignIn signIn) {
        try {
            // A missing class is rethrown unchecked so the test fails at once rather than going on
            // with null.
            return (Class<Activity>) Class.forName(signIn.home.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
