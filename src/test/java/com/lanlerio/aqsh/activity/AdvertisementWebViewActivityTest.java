/*
 * Drives the home screen's bottom advert through a tap and checks three effects. The next screen
 * must be the advert web page. That page must show the advert's title and load the ad_url read
 * from the server's AdInfo catalog. A report with type 1 for that advert's id must also reach the
 * server. The home screen with its advert comes from TaskBottomAdvFragmentTest.homeWithAdvert, and
 * the catalogs it leaves behind are emptied after each test.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.lanlerio.aqsh.fragment.TaskBottomAdvFragmentTest;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementWebViewActivityTest {

    /**
     * Runs after each test: services are stopped and both catalogs this test reads are emptied, so
     * an advert or tap report left here cannot satisfy the lookups of a later test.
     */
    @After
    public void tearDown() {
        Services.stopAll();
        AppDriver.server().clearCatalog("AdInfo");
        AppDriver.server().clearCatalog("Report/v2_appAdReport");
    }

    /** I3: a tap on the advert opens its page in the app, and the tap is reported to the server. */
    @Test
    public void tappedAdvertOpensItsPageAndIsReported() {
        AppDriver driver = new AppDriver();
        Activity home = TaskBottomAdvFragmentTest.homeWithAdvert(driver);
        AppDriver.click(home, R.id.iv_adv);
        // The intent the tap fired is taken first, so the class it names is checked before
        // driver.start builds the page from it.
        Intent opened = HomeScreens.nextScreen(15000);
        assertEquals(AdvertisementWebViewActivity.class.getName(), opened.getComponent().getClassName());
        Activity page = driver.start(opened);

        assertEquals("Summer camp", ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
        // The web view is not part of the layout; it is expected as the first child added to the
        // container frame.
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.container)).getChildAt(0);
        // The catalog's first entry is the advert shown, so its ad_url is the address the page
        // should have loaded last.
        assertEquals(AppDriver.server().catalog("AdInfo").get(0).get("ad_url"), shadowOf(web).getLastLoadedUrl());
        // the tap goes to the server with the advert's id (report type 1: a tap; 4: shown)
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().catalog("Report/v2_appAdReport").stream()
                .anyMatch(r -> "h14-camp".equals(r.get("ad_un_id")) && "1".equals(r.get("rep_type"))), 15000));
    }
}
