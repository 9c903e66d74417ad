/*
 * Checks how the app answers a video call started by a signed-in account's watch. In each case
 * CallTests.phone() prepares the call side, the watch joins the room in CallEngine, the server's
 * call message is pushed to the app, and the incoming screen's button opens the call screen, which
 * must show the connected text. answer() does that shared sequence for the two later tests, which
 * then check a second joiner and a call from the watch that is not selected.
 */
package com.lanlerio.anychatcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import anychat.CallEngine;

@RunWith(RobolectricTestRunner.class)
public class AnyChatAnswerActivityTest {
    @Test
    public void callFromTheWatchIsAnsweredAndHungUp() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:4");
        // The room name is the watch's did and the account joined by an underscore; for example,
        // did 12 and account parent give 12_parent.
        String room = in.did + "_" + in.account;
        // The watch is already in the room when the call arrives, so answering finds someone to
        // connect to.
        CallEngine.watchJoins(room, "watch");
        CallTests.push(AppDriver.server().callFromWatch(in.imei, room, "0", null));
        Activity answer = driver.awaitNext(15000);
        assertTrue(answer instanceof AnyChatAnswerActivity);
        // On the incoming screen this button answers; the call screen comes next.
        AppDriver.click(answer, R.id.act_video_chat_iv_hand_up);
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof AnyChatVideoChatActivity);
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        String connected = call.getString(R.string.act_video_chat_txt_connected);
        assertTrue(AppDriver.waitFor(() -> connected.contentEquals(tips.getText()), 15000));
        // One second of clock time after connecting moves the call timer from 00:00 to 00:01.
        AppDriver.advance(1000);
        assertEquals("00:01", ((TextView) call.findViewById(R.id.call_time_tips)).getText().toString());
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
        // After hanging up, CallEngine reports no room for the app.
        assertNull(CallEngine.room());
    }

    @Test
    public void aSecondUserJoiningTheAnsweredCallKeepsItGoing() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:4");
        String room = in.did + "_" + in.account;
        Activity call = answer(driver, in.imei, room);
        // A second member joining must not end the call: the small and the large containers each
        // still hold exactly one view.
        CallEngine.watchJoins(room, "watch2");
        AppDriver.idle();
        assertFalse(call.isFinishing());
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.act_single_video_chat_small_view_container)).getChildCount());
        assertEquals(1, ((ViewGroup) call.findViewById(R.id.video_chat_act_single_video_container)).getChildCount());
    }

    @Test
    public void callFromTheOtherWatchReportsTheRoomOfThatWatch() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:4");
        // The second watch's code is the first one's with its first two characters replaced by
        // "87", so it differs but keeps the same length.
        String second = "87" + in.imei.substring(2);
        String secondDid = AppDriver.server().addWatch(second, "g36", "RY:4");
        AppDriver.server().bindWatch(in.account, second, "Kid2", "Mum");
        driver.logIn(driver.start(new Intent(AppDriver.app(), LoginActivity.class).putExtra("KEY_AUTO_LOGIN_STOP", true)),
                in.account, in.password);
        // the watch that calls is the one not selected in the app
        boolean firstSelected = in.did.equals(AQSHApplication.getInstance().getCurrentDevice().did);
        // The caller is whichever watch the app did not select; the room is built from that
        // watch's did, and the selected watch must get no Room record.
        String caller = firstSelected ? second : in.imei;
        String selected = firstSelected ? in.imei : second;
        String room = (firstSelected ? secondDid : in.did) + "_" + in.account;
        Activity call = answer(driver, caller, room);
        // The only other member leaving the room ends the call.
        CallEngine.watchLeaves(room, "watch");
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
        // the call's room is reported empty again, and the selected watch gets no room
        assertTrue(AppDriver.waitFor(() -> {
            // Exactly one Room record for the caller, with count 0, shows that the room was
            // reported empty once the call ended.
            List<Map<String, Object>> rooms = AppDriver.server().records(caller, "Room");
            return rooms.size() == 1 && ((Number) rooms.get(0).get("count")).intValue() == 0;
        }, 15000));
        assertTrue(AppDriver.server().records(selected, "Room").isEmpty());
    }

    /** The watch with code imei, in room, calls; the call is answered and connects. */
    private static Activity answer(AppDriver driver, String imei, String room) {
        CallEngine.watchJoins(room, "watch");
        CallTests.push(AppDriver.server().callFromWatch(imei, room, "0", null));
        // The screen that opens after the push is tapped without checking its type; the first test
        // already checks that it is AnyChatAnswerActivity.
        AppDriver.click(driver.awaitNext(15000), R.id.act_video_chat_iv_hand_up);
        Activity call = driver.awaitNext(15000);
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        String connected = call.getString(R.string.act_video_chat_txt_connected);
        assertTrue(AppDriver.waitFor(() -> connected.contentEquals(tips.getText()), 15000));
        return call;
    }
}
