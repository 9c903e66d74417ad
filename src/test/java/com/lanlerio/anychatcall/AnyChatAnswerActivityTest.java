package com.lanlerio.anychatcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anychat.CallEngine;

@RunWith(RobolectricTestRunner.class)
public class AnyChatAnswerActivityTest {
    @Test
    public void callFromTheWatchIsAnsweredAndHungUp() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:4");
        String room = in.did + "_" + in.account;
        CallEngine.watchJoins(room, "watch");
        CallTests.push(AppDriver.server().callFromWatch(in.imei, room, "0", null));
        Activity answer = driver.awaitNext(15000);
        assertTrue(answer instanceof AnyChatAnswerActivity);
        AppDriver.click(answer, R.id.act_video_chat_iv_hand_up);
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof AnyChatVideoChatActivity);
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        String connected = call.getString(R.string.act_video_chat_txt_connected);
        assertTrue(AppDriver.waitFor(() -> connected.contentEquals(tips.getText()), 15000));
        AppDriver.advance(1000);
        assertEquals("00:01", ((TextView) call.findViewById(R.id.call_time_tips)).getText().toString());
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
        assertNull(CallEngine.room());
    }

    @Test
    public void aSecondUserJoiningTheAnsweredCallKeepsItGoing() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:4");
        String room = in.did + "_" + in.account;
        CallEngine.watchJoins(room, "watch");
        CallTests.push(AppDriver.server().callFromWatch(in.imei, room, "0", null));
        AppDriver.click(driver.awaitNext(15000), R.id.act_video_chat_iv_hand_up);
        Activity call = driver.awaitNext(15000);
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        String connected = call.getString(R.string.act_video_chat_txt_connected);
        assertTrue(AppDriver.waitFor(() -> connected.contentEquals(tips.getText()), 15000));
        CallEngine.watchJoins(room, "watch2");
        AppDriver.idle();
        assertFalse(call.isFinishing());
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.act_single_video_chat_small_view_container)).getChildCount());
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.video_chat_act_single_video_container)).getChildCount());
    }
}
