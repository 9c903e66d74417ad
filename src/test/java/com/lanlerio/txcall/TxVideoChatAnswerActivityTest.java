/*
 * Answers a watch-initiated call on the TxVideoChatActivity screen. The watch is in the room
 * before the push, and after the answer the app must send "1000" to the room. The watch then sends
 * "1000" back and the waiting tips must read "Connected". The watch leaving must finish the call
 * screen without any tap.
 */
package com.lanlerio.txcall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;
import com.tencent.iot.video.link.rtc.impl.TIoTStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TxVideoChatAnswerActivityTest {
    @Test
    public void callFromTheWatchIsAnsweredAndHungUp() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:6");
        String room = in.did + "_" + in.account;
        TIoTStandIn.remoteEnter(room, "watch");
        CallTests.push(AppDriver.server().callFromWatch(in.imei, room, "0", null));
        Activity answer = driver.awaitNext(15000);
        assertTrue(answer instanceof TxVideoChatAnswerActivity);
        AppDriver.click(answer, R.id.act_video_chat_iv_hand_up);
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof TxVideoChatActivity);
        // The watch replies only after the app's 1000 has been seen, so the exchange always starts
        // with the app. Polling covers a send that happens after awaitNext returns.
        assertTrue(AppDriver.waitFor(() -> TIoTStandIn.messagesSentTo(room).contains("1000"), 15000));
        TIoTStandIn.remoteMessage(room, "watch", "1000");
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
        // This ends the call from the watch side. No hang-up button is tapped, so the finishing
        // awaited below can only follow from this leave.
        TIoTStandIn.remoteLeave(room, "watch");
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }
}
