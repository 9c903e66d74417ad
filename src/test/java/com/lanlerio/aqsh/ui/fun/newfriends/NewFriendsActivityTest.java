/*
 * Seeds one "CardFriends" record for the watch and opens the new-friends screen. The screen must
 * list the friend's name and show the phone number with its middle four digits masked.
 */
package com.lanlerio.aqsh.ui.fun.newfriends;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewFriendsActivityTest {
    @Test
    public void listsTheCardsTheWatchSwappedWithPhonesMasked() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("did", "5512340077");
        card.put("name", "Lily");
        card.put("phone", "13800001111");
        AppDriver.server().putRecord(user.imei, "CardFriends", card);

        Activity page = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://new_friends"));

        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(page).contains("Lily"), 15000));
        // Checked after the wait, once the list is loaded: 13800001111 keeps its first three and
        // last four digits, giving "138****1111".
        assertTrue(AppDriver.screenText(page).contains("138****1111"));
    }
}
