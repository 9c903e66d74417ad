package com.lanlerio.anychatcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnychatDialActivityTest {
    @Test
    public void callScreenGivesUpWhenTheRoomIsNotJoined() {
        CallTests.phone();
        CallTests.holdTimers();
        AppDriver driver = new AppDriver();
        driver.signIn("g36", "RY:4");
        Routers.open(AppDriver.app(), "SecurityGuard://security/createAnyVideoChatRoom");
        AppDriver.click(driver.next(), R.id.act_pre_video_chat_zxw_btn_dial);
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof AnyChatVideoChatActivity);
        assertTrue(CallTests.runTimers(call::isFinishing, 15));
        assertEquals(call.getString(R.string.video_chat_connecting_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheDialScreenWithNotificationsOffStopsTheRoomCheck() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        driver.signIn("g36", "RY:4");
        assertTrue(CallTests.roomCheckStoppedOnLeaving(driver, "SecurityGuard://security/createAnyVideoChatRoom"));
    }
}
