/*
 * Plays an incoming call through to its end: after sign-in, a call from the watch is pushed and
 * the answer screen must open. Tapping act_video_chat_iv_hand_up must then make
 * JCStandIn.remoteAnswer give true for the watch's imei. The call screen must show call_time_tips,
 * and act_video_chat_iv_hangup must finish it. Every wait gets the same 15000 limit, so a step
 * that never comes fails its assertion instead of stalling the run.
 */
package com.lanlerio.jccall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.example.guardian.AppDriver;
import com.juphoon.cloud.JCStandIn;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JcVideoChatAnswerActivityTest {
    @Test
    public void callFromTheWatchIsAnsweredAndHungUp() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:3");
        // The ticket joins the did and the clock in whole seconds. With a clock of 12345678 ms it
        // is did_12345, so runs a second or more apart push different tickets.
        String ticket = in.did + "_" + System.currentTimeMillis() / 1000;
        CallTests.push(AppDriver.server().callFromWatch(in.imei, in.did + "_" + in.account, "0", ticket));
        Activity answer = driver.awaitNext(15000);
        assertTrue(answer instanceof JcVideoChatAnswerActivity);
        AppDriver.click(answer, R.id.act_video_chat_iv_hand_up);
        // This is polled, so it still passes when the answer reaches JCStandIn some time after
        // click has returned.
        assertTrue(AppDriver.waitFor(() -> JCStandIn.remoteAnswer(in.imei), 15000));
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof JcVideoChatActivity);
        View time = call.findViewById(R.id.call_time_tips);
        assertTrue(AppDriver.waitFor(() -> time.getVisibility() == View.VISIBLE, 15000));
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }
}
