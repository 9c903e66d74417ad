/*
 * Walks the three-page first-run guide: the next button stays hidden on pages 0 and 1 and appears
 * only on the last page. Pressing it must open LoginActivity, finish the guide, and store 4 under
 * LAST_VERSION_SHOW_GUIDER.
 */
package com.lanlerio.aqsh.ui.fun.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Test
    public void pagesThenLoginAndTheGuideIsNotShownAgain() {
        AppDriver driver = new AppDriver();
        // No sign-in is done, since the guide is shown before login.
        Activity guide = driver.start(GuideActivity.class);
        ViewPager pages = guide.findViewById(R.id.view_pager);
        View next = guide.findViewById(R.id.next);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(View.GONE, next.getVisibility());

        pages.setCurrentItem(1);
        assertEquals(View.GONE, next.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, next.getVisibility());

        AppDriver.click(guide, R.id.next);
        assertTrue(driver.next() instanceof LoginActivity);
        assertTrue(guide.isFinishing());
        // The default of 0 makes the assertion fail as well when nothing was stored.
        assertEquals(4, PreferenceStore.getInstance(guide).getIntOr("LAST_VERSION_SHOW_GUIDER", 0));
    }
}
