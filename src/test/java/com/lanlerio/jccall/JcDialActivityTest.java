package com.lanlerio.jccall;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.juphoon.cloud.JCStandIn;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JcDialActivityTest {
    private final AppDriver driver = new AppDriver();
    private AppDriver.SignIn in;

    /** Signs in with a watch of the given call config, opens the Juphoon dial screen and taps a row or the dial button. */
    private Activity dial(String config, int button) {
        CallTests.phone();
        in = driver.signIn("g36", config);
        Routers.open(AppDriver.app(), "SecurityGuard://jf/dial");
        AppDriver.click(driver.next(), button);
        return driver.awaitNext(15000);
    }

    @Test
    public void oneToOneCallIsAnsweredAndHungUp() {
        Activity call = dial("RY:3", R.id.act_pre_video_chat_zxw_btn_dial);
        assertTrue(call instanceof JcVideoChatActivity);
        assertTrue(JCStandIn.remoteAnswer(in.imei));
        View time = call.findViewById(R.id.call_time_tips);
        assertTrue(AppDriver.waitFor(() -> time.getVisibility() == View.VISIBLE, 15000));
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }

    @Test
    public void aTapOnTheSmallWindowWhileRingingLeavesTheCallToConnect() {
        Activity call = dial("RY:3", R.id.act_pre_video_chat_zxw_btn_dial);
        ScreenHelp.touch(call.findViewById(R.id.flRemoteVideo));
        assertTrue(JCStandIn.remoteAnswer(in.imei));
        View time = call.findViewById(R.id.call_time_tips);
        assertTrue(AppDriver.waitFor(() -> time.getVisibility() == View.VISIBLE, 15000));
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }

    @Test
    public void callRefusedByTheWatchEnds() {
        Activity call = dial("RY:3", R.id.act_pre_video_chat_zxw_btn_dial);
        assertTrue(JCStandIn.remoteRefuse(in.imei));
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }

    @Test
    public void groupCallOnTheChannelIsJoinedAndHungUp() {
        Activity call = dial("RY:5", R.id.dial_act_ll_group_chat);
        assertTrue(call instanceof JcZXVideoGroupChatActivity);
        JCStandIn.remoteJoin(in.did + "_group", in.imei);
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
        AppDriver.click(call, R.id.act_video_group_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }

    @Test
    public void leavingTheDialScreenWithNotificationsOffStopsTheRoomCheck() {
        CallTests.phone();
        driver.signIn("g36", "RY:5");
        assertTrue(CallTests.roomCheckStoppedOnLeaving(driver, "SecurityGuard://jf/dial"));
    }
}
