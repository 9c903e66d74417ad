package com.lanlerio.anychatcall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnyChatAnswerActivityTest {
    @Test
    public void callFromTheWatchIsAnsweredAndHungUp() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:4");
        CallTests.push(AppDriver.server().callFromWatch(in.imei, in.did + "_" + in.account, "0", null));
        Activity answer = driver.awaitNext(15000);
        assertTrue(answer instanceof AnyChatAnswerActivity);
        AppDriver.click(answer, R.id.act_video_chat_iv_hand_up);
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof AnyChatVideoChatActivity);
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }
}
