/*
 * Presses each ad button of the ad test screen in turn: splash first, then load, ready check and
 * show for the interstitial, then banner. The splash request must end in a toast starting with
 * onNoAdError and a hidden splash container. The banner container must hold one child view, and no
 * activity may have been started. The screen is finally passed to snap under the name test-topon.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.example.guardian.AppDriver;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestTopOnAdTest {

    /** I5: the TopOn test screen asks for each kind of ad; the SDK fills none, which the screen reports, showing nothing. */
    @Test
    public void eachAdKindIsAskedForAndNoneFills() {
        AppDriver driver = new AppDriver();
        Activity test = driver.start(TestTopOnAd.class);

        AppDriver.click(test, R.id.h14_test_splash);
        // Only the start of the toast is fixed; the rest of its text is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("onNoAdError"));
        assertEquals(View.GONE, test.findViewById(R.id.splash_ad_container).getVisibility());

        AppDriver.click(test, R.id.h14_test_load_interstitial);
        AppDriver.click(test, R.id.h14_test_interstitial_ready);
        AppDriver.click(test, R.id.h14_test_show_interstitial);
        AppDriver.click(test, R.id.h14_test_banner);
        // One child is expected in the banner container even though no ad fills it.
        assertEquals(1, ((FrameLayout) test.findViewById(R.id.adview_container)).getChildCount());
        // no ad screen was opened
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        driver.snap(test, "test-topon");
    }
}
