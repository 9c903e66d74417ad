/*
 * Signs in, opens the watch's group chat through its router URI and checks that the chat's
 * right-hand title button opens a member screen naming the watch and a family member. tearDown
 * calls Services.stopAll after each test, so nothing started by Services.run outlives it.
 */
package com.lanlerio.aqsh.ui.fun.chat.familymember;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyGroupFragmentTest {
    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void familyButtonOfTheGroupChatShowsTheWatchsFamily() {
        AppDriver driver = new AppDriver();
        driver.signIn();
        Activity chat = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/chat"));
        Services.run();

        AppDriver.click(chat, R.id.iv_right);
        // Waits up to 15 seconds for the delete-member label, which marks the member screen as
        // loaded. The screen text is then read once and used for both checks.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(chat).contains(chat.getString(R.string.chat_delete_member)), 15000));
        String shown = AppDriver.screenText(chat);
        assertTrue(shown, shown.contains(chat.getString(R.string.chat_family_info, "Kid")) && shown.contains("Dad"));
    }
}
