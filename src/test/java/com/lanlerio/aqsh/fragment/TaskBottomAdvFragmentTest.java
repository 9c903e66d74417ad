/*
 * Checks the home banner for an account without membership. homeWithAdvert is public and static so
 * other tests can reach the same home. It signs in, seeds the advert, writes the banner config,
 * starts services, refreshes, and then opens home again until the banner holds the advert. The
 * test itself checks the banner and the membership button, then taps the button. tearDown stops
 * the services and clears the "AdInfo" catalog that putAdvert filled.
 */
package com.lanlerio.aqsh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.lanlerio.aqsh.advertise.AdvertiseManagerTest;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.ui.fun.member.BuyMemberActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskBottomAdvFragmentTest {

    @After
    public void tearDown() {
        Services.stopAll();
        // The "AdInfo" catalog is cleared because putAdvert seeded it through the static server.
        AppDriver.server().clearCatalog("AdInfo");
    }

    /** I2: the home's banner shows the app's own advert, kept from the server, to an account without membership; its button offers the membership. */
    @Test
    public void homeBannerShowsTheKeptAdvert() {
        AppDriver driver = new AppDriver();
        Activity home = homeWithAdvert(driver);
        ImageView banner = home.findViewById(R.id.iv_adv);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_open_member).getVisibility());
        driver.snap(home, "home-banner");

        AppDriver.click(home, R.id.tv_open_member);
        // The membership button only asks for a screen, so the queued intent's component is
        // compared with BuyMemberActivity.
        assertEquals(BuyMemberActivity.class.getName(), HomeScreens.nextScreen(15000).getComponent().getClassName());
    }

    /**
     * Signs in (no membership), lets the refresh keep the server's advert, then opens home again
     * with the app's banner config: returns it once the banner shows the advert.
     */
    public static Activity homeWithAdvert(AppDriver driver) {
        AppDriver.SignIn signIn = driver.signIn();
        AdvertiseManagerTest.putAdvert();
        // the app's config: the home banner shows the app's own adverts; the remove-ads offer is on
        PreferenceStore prefs = PreferenceStore.getInstance(AppDriver.app());
        // The keys and values are written as the app stores them, before homeWithServices and
        // refresh run.
        prefs.putString2("sybnone1", "1_300_0_0_1_zygg");
        prefs.putInt2("hyqgggn", 1);
        AdvertiseManagerTest.homeWithServices(driver, signIn);
        AdvertiseManagerTest.refresh(1);

        // Home is started again after the refresh, so it builds the banner from the advert that
        // was already kept.
        Activity home = driver.start(signIn.home);
        ImageView banner = home.findViewById(R.id.iv_adv);
        // A drawable that is set and a banner that is clickable together show the advert loaded
        // and its tap handler installed, not just a visible empty view.
        assertTrue(AppDriver.waitFor(() -> banner.getDrawable() != null && banner.isClickable(), 15000));
        return home;
    }
}
