/*
 * Tests the background advert refresh end to end. putAdvert puts a PNG picture, a page and an
 * AdInfo catalog entry on the fake server. homeWithServices starts the home screen and runs the
 * background services. refresh fires the same event the timer sends and waits until the local
 * store holds the wanted number of adverts. The helpers are public and static, so other tests can
 * set up the same advert. tearDown stops the services and removes the catalog entry so neither
 * carries into the next test.
 */
package com.lanlerio.aqsh.advertise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.events.AdvertiseActionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdvertiseManagerTest {

    @After
    public void tearDown() {
        // Stops what homeWithServices started and clears the AdInfo entry putAdvert added. Both
        // live outside this test's objects.
        Services.stopAll();
        AppDriver.server().clearCatalog("AdInfo");
    }

    /** I4: the background refresh takes the app's own adverts from the server and keeps each with its downloaded picture; a member's account gets none. */
    @Test
    public void refreshKeepsTheServersAdvertsWithTheirPictures() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        byte[] picture = putAdvert();
        homeWithServices(driver, signIn);

        List<Advertise2> kept = refresh(1);
        assertEquals("Summer camp", kept.get(0).title);
        // The kept advert's local path must hold exactly the bytes putAdvert returned, which shows
        // the picture itself was downloaded and saved.
        assertArrayEquals(picture, Files.readAllBytes(Paths.get(kept.get(0).local)));

        // a paying member's account is answered "no adverts", and the kept ones go
        AppDriver.server().setPurchase(signIn.account, 1, "2099-01-01 00:00:00");
        // A second refresh, now for a paying account, has to leave no stored advert at all, so the
        // wait checks findAll for an empty result.
        AdvertiseActionEvent.sendAdvertiseSkip();
        assertTrue(AppDriver.waitFor(() -> new LocalAdvertiseQuery().findAll().isEmpty(), 15000));
    }

    /**
     * Home, which initialises the app (as after the welcome screen) and so starts its background
     * services, run here. The flag is static: each test has a new Application, initialised again.
     */
    public static android.app.Activity homeWithServices(AppDriver driver, AppDriver.SignIn signIn) {
        com.lanlerio.aqsh.utils.AppHelper.appInitialized = false;
        android.app.Activity home = driver.start(signIn.home);
        Services.run();
        return home;
    }

    /** The poll's refresh (as MainActivity's timer sends it), waited for until count adverts are kept with their pictures. */
    public static List<Advertise2> refresh(int count) {
        // Each call fires one refresh, then polls for up to 15 seconds. The list is read again
        // after the wait, so the caller gets what is kept at that moment.
        AdvertiseActionEvent.sendAdvertiseSkip();
        assertTrue(AppDriver.waitFor(() -> new LocalAdvertiseQuery().getLocalAds().size() == count, 15000));
        return new LocalAdvertiseQuery().getLocalAds();
    }

    /** An advert of the app's own for the home's banner (position 1): a picture and a page on the server. */
    public static byte[] putAdvert() {
        // A solid 40 by 20 bitmap gives a small, valid PNG. PNG is lossless, so the quality value
        // of 100 does not change the bytes.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = AppDriver.server().putFile("camp.png", png.toByteArray());
        String page = AppDriver.server().putFile("camp.html",
                "<html><body><h3>Summer camp</h3><p>Sign up for the summer camp.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        // ad_img_url and ad_url carry the addresses that putFile returned, so the app fetches both
        // the picture and the page from the fake server. The title is the one the test later
        // expects.
        AppDriver.server().putCatalog("AdInfo", Map.of("ad_un_id", "h14-camp", "title", "Summer camp", "ad_type", 1, "ad_pos", 1,
                "m_flag", 0, "ad_img_url", image, "ad_url", page));
        // toByteArray gives a fresh copy of the same encoded bytes, for the caller to compare with
        // the file the app saves.
        return png.toByteArray();
    }
}
