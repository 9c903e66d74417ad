package com.lanlerio.im.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.rtc.room.RongRTCStandIn;

@RunWith(RobolectricTestRunner.class)
public class DialActivityTest {
    private final AppDriver driver = new AppDriver();
    private AppDriver.SignIn in;

    @Before
    public void signIn() {
        CallTests.phone();
        in = driver.signIn("g36", "RY:1");
    }

    /** Opens the RongCloud dial screen, taps a row and waits until the call screen is in the room. */
    private Activity dial(int row, String room) {
        Routers.open(AppDriver.app(), "SecurityGuard://security/createVideoChatRoom");
        AppDriver.click(driver.next(), row);
        Activity call = driver.awaitNext(15000);
        assertTrue(AppDriver.waitFor(() -> room.equals(RongRTCStandIn.joinedRoomId()), 15000));
        return call;
    }

    private String singleRoom() {
        return (in.did + "_" + in.account).replace("@", "_").replace(".", "_");
    }

    @Test
    public void singleCallIsAnsweredAndHungUp() {
        Activity call = dial(R.id.dial_act_ll_single_chat, singleRoom());
        assertTrue(call instanceof VideoChatActivity);
        RongRTCStandIn.remoteJoin(singleRoom(), "watch");
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
        // the screen reports the head count once the watch is in
        assertTrue(AppDriver.waitFor(() -> ((Number) AppDriver.server().records(in.imei, "Room").get(0).get("count")).intValue() == 1, 15000));
        assertTrue(CallTests.hangUp(call, R.id.act_video_chat_iv_hangup));
        assertEquals(null, RongRTCStandIn.joinedRoomId());
    }

    @Test
    public void groupCallIsJoinedAndHungUp() {
        String room = in.did + "_group";
        Activity call = dial(R.id.dial_act_ll_group_chat, room);
        assertTrue(call instanceof VideoGroupChatActivity);
        RongRTCStandIn.remoteJoin(room, "watch");
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
        assertTrue(CallTests.hangUp(call, R.id.act_video_group_chat_iv_hangup));
    }

    @Test
    public void callRefusedByTheWatchEnds() {
        Activity call = dial(R.id.dial_act_ll_single_chat, singleRoom());
        CallTests.push(AppDriver.server().refuseCall(in.imei, singleRoom()));
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }

    @Test
    public void unansweredCallTimesOut() {
        CallTests.holdTimers();
        Activity call = dial(R.id.dial_act_ll_single_chat, singleRoom());
        assertTrue(CallTests.runTimers(call::isFinishing, 70));
        assertEquals(call.getString(R.string.video_chat_txt_no_answer), CallTests.notice());
    }

    @Test
    public void leavingTheDialScreenWithNotificationsOffStopsTheRoomCheck() {
        assertTrue(CallTests.roomCheckStoppedOnLeaving(driver, "SecurityGuard://security/createVideoChatRoom"));
    }
}
