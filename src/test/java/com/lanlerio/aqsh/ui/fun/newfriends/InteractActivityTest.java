/*
 * Seeds one "CardFriendsInteractive" record for the watch: a 65 s call to device "5512340077",
 * stamped with the current time. It then opens the interact screen with a card list that names
 * that device Lily, and expects the call to be written with the friend's name between the two tip
 * strings. The name comes only from the passed cards, so the record's rdid must match a card's
 * did.
 */
package com.lanlerio.aqsh.ui.fun.newfriends;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.DeviceCardEntry;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InteractActivityTest {
    @Test
    public void showsTheWatchsCallsWithItsFriendsByName() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();
        // the watch called its card friend for 65 s
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("rdid", "5512340077");
        call.put("flag", 1);
        call.put("type", 1);
        call.put("duration", 65);
        // Stamped now, in a US-locale format, so the record is recent and its digits are ASCII.
        call.put("c_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        AppDriver.server().putRecord(user.imei, "CardFriendsInteractive", call);

        // as the new friends page opens it, with the friends' cards
        DeviceCardEntry lily = new DeviceCardEntry();
        lily.did = "5512340077";
        lily.name = "Lily";
        ArrayList<DeviceCardEntry> cards = new ArrayList<>();
        cards.add(lily);
        // The cards travel in the "PARAM" extra as a parcelable list, the way the new-friends page
        // opens this screen.
        Intent intent = Routers.resolve(AppDriver.app(), "SecurityGuard://device_interact").putParcelableArrayListExtra("PARAM", cards);
        Activity page = driver.start(intent);

        // The expected text joins tip1, the name and tip2 with no spaces added.
        String called = page.getString(R.string.interact_tip1) + "Lily" + page.getString(R.string.interact_tip2);
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(page).contains(called), 15000));
    }
}
