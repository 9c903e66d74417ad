/*
 * Seeds one FriendInfo record for the signed-in watch and opens the friends screen. It waits for
 * the list to show that single friend, then deletes it through the row's button and the
 * confirmation dialog. The list must then be hidden and the server must hold no FriendInfo record.
 */
package com.lanlerio.aqsh.ui.fun.friends.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
    @Test
    public void friendOfTheWatchIsListedAndDeleted() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();
        // the watch made friends with another watch by touching it
        Map<String, Object> friend = new LinkedHashMap<>();
        friend.put("did", "5512340099");
        friend.put("relation_id", "77");
        AppDriver.server().putRecord(user.imei, "FriendInfo", friend);

        FriendsActivity page = (FriendsActivity) driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/friends"));
        ListView list = page.getListView();
        // The list counts as loaded only when it is visible and holds exactly one row view, the
        // seeded friend.
        assertTrue(AppDriver.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1, 15000));
        assertTrue(AppDriver.screenText(page).contains("5512340099"));

        list.getChildAt(0).findViewById(R.id.view_friend_btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();

        // With no friends left the list is hidden with GONE, so its visibility shows that the
        // delete took effect on screen.
        assertTrue(AppDriver.waitFor(() -> list.getVisibility() == View.GONE, 15000));
        assertEquals(0, AppDriver.server().records(user.imei, "FriendInfo").size());
    }
}
