package com.lanlerio.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.activities.VideoChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.rongcloud.rtc.room.RongRTCStandIn;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {
    @Test
    public void phoneCallRingingDuringAVideoCallEndsTheVideoCall() {
        Activity call = connectedCall();
        // the head count the screen reports on connecting has been answered (until then it keeps the call)
        assertTrue(AppDriver.waitFor(() -> CallTests.reported(call), 15000));

        // a phone call rings: the system's phone-state broadcast, then the call state
        AppDriver.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        AppDriver.idle();
        TelephonyManager telephony = (TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");

        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }

    @Test
    public void aVideoCallThatEndedNoLongerListensToThePhone() {
        Activity call = connectedCall();
        AppDriver.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        AppDriver.idle();
        assertTrue(CallTests.hangUp(call, R.id.act_video_chat_iv_hangup));
        assertTrue(AppDriver.waitFor(call::isDestroyed, 15000));

        TelephonyManager telephony = (TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(telephony).getEventFlags());
    }

    /** The watch calls and the call is answered: the call screen, connected. */
    private static Activity connectedCall() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:1");
        String room = in.did + "_" + in.account;
        RongRTCStandIn.remoteJoin(room.replace("@", "_").replace(".", "_"), "watch");
        CallTests.push(AppDriver.server().callFromWatch(in.imei, room, "0", null));
        AppDriver.click(driver.awaitNext(15000), R.id.act_video_chat_iv_hand_up);
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof VideoChatActivity);
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
        return call;
    }
}
