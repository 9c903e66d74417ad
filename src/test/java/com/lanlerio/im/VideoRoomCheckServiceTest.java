/*
 * Checks that a call waiting on the server is found without any push. After the watch places a
 * call, the test starts VideoRoomCheckService with its check-now action and expects the answer
 * screen to open. tearDown runs Services.stopAll after each test so a started service cannot carry
 * over into the next.
 */
package com.lanlerio.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.im.activities.VideoChatAnswerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoRoomCheckServiceTest {
    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void roomCheckFindsTheWatchCallingAndOpensTheAnswerScreen() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:1");
        AppHelper.initApp(AppDriver.app());
        // the watch calls, and its push is missed (no broker): the room waits on the server
        AppDriver.server().callFromWatch(in.imei, in.did + "_" + in.account, "0", null);

        // as home asks on start (HomePresenter.checkVideoRoomNow)
        AppDriver.app().startService(new Intent(AppDriver.app(), VideoRoomCheckService.class).setAction(VideoRoomCheckService.ACTION_ROOM_CHECK_NOW));
        Services.run();

        // awaitNext waits up to 15 s for the next started screen, which must be the answer screen.
        Activity answer = driver.awaitNext(15000);
        assertTrue(answer instanceof VideoChatAnswerActivity);
    }
}
