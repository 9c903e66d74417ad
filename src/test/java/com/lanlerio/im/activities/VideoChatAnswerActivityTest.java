/*
 * Tests the screen that answers a call pushed from the watch. The first test answers a connected
 * call and hangs it up. The second pushes a call from a watch bound on the server after sign-in,
 * which the app's list lacks, then checks that a later call from the known watch still opens the
 * answer screen.
 */
package com.lanlerio.im.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;
import com.lanlerio.im.utils.VideoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.rtc.room.RongRTCStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoChatAnswerActivityTest {
    @Test
    public void callFromTheWatchIsAnsweredAndHungUp() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:1");
        String room = in.did + "_" + in.account;
        // The watch joins the room before the call is pushed, so answering connects at once.
        RongRTCStandIn.remoteJoin(room.replace("@", "_").replace(".", "_"), "watch");
        CallTests.push(AppDriver.server().callFromWatch(in.imei, room, "0", null));
        Activity answer = driver.awaitNext(15000);
        assertTrue(answer instanceof VideoChatAnswerActivity);
        AppDriver.click(answer, R.id.act_video_chat_iv_hand_up);
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof VideoChatActivity);
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
        assertTrue(CallTests.hangUp(call, R.id.act_video_chat_iv_hangup));
    }

    @Test
    public void aCallFromAWatchTheAppDoesNotListYetLeavesTheNextCallAnswerable() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:1");
        // a second watch is bound to the account after the app's login: the app does not list it
        String other = "869876543210030";
        String otherDid = AppDriver.server().addWatch(other, "g36", "RY:1");
        AppDriver.server().bindWatch(in.account, other, "Kid2", "Mum");
        CallTests.push(AppDriver.server().callFromWatch(other, otherDid + "_" + in.account, "0", null));
        // The outcome of this wait is not asserted. It only allows up to 15 s for VideoConfig to
        // report no call in progress before the second push.
        AppDriver.waitFor(() -> !VideoConfig.getInstance().isOnPhone(), 15000);
        String room = in.did + "_" + in.account;
        RongRTCStandIn.remoteJoin(room.replace("@", "_").replace(".", "_"), "watch");
        CallTests.push(AppDriver.server().callFromWatch(in.imei, room, "0", null));
        assertTrue(driver.awaitNext(15000) instanceof VideoChatAnswerActivity);
    }
}
