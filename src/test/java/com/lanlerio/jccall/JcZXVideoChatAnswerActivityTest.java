/*
 * Plays a watch-initiated call on the ZX screens: the watch joins a channel first and the pushed
 * call carries no ticket. The call counts as set up once call_waiting_tips reads "Connected", and
 * act_video_chat_iv_hangup must then finish the call screen.
 */
package com.lanlerio.jccall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.juphoon.cloud.JCStandIn;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JcZXVideoChatAnswerActivityTest {
    @Test
    public void callFromTheWatchIsAnsweredOnTheChannelAndHungUp() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:5");
        String room = in.did + "_" + in.account;
        JCStandIn.remoteJoin(room.replace("@", "_").replace(".", "_"), in.imei);
        CallTests.push(AppDriver.server().callFromWatch(in.imei, room, "0", null));
        Activity answer = driver.awaitNext(15000);
        assertTrue(answer instanceof JcZXVideoChatAnswerActivity);
        AppDriver.click(answer, R.id.act_video_chat_iv_hand_up);
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof JcZXVideoChatActivity);
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        // contentEquals compares characters, so it holds for any CharSequence that getText gives
        // back. equals would be false for a value that is not a String.
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }
}
