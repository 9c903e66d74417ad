package com.lanlerio.txcall;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;
import com.tencent.iot.video.link.rtc.impl.TIoTStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TxDialActivityTest {
    private final AppDriver driver = new AppDriver();
    private AppDriver.SignIn in;

    /** Signs in with a Tencent-call watch, opens the dial screen and taps the dial button. */
    private Activity dial() {
        CallTests.phone();
        in = driver.signIn("g36", "RY:6");
        Routers.open(AppDriver.app(), "SecurityGuard://tx/dial");
        AppDriver.click(driver.next(), R.id.act_pre_video_chat_zxw_btn_dial);
        return driver.awaitNext(15000);
    }

    /** The watch enters the call's room and answers; the call screen shows it connected. */
    private void watchAnswers(Activity call) {
        String room = in.did + "_" + in.account;
        TIoTStandIn.remoteEnter(room, "watch");
        TIoTStandIn.remoteMessage(room, "watch", "1000");
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
    }

    @Test
    public void callIsAnsweredAndHungUp() {
        Activity call = dial();
        assertTrue(call instanceof TxVideoChatActivity);
        watchAnswers(call);
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }

    @Test
    public void leavingTheDialScreenWithNotificationsOffStopsTheRoomCheck() {
        CallTests.phone();
        driver.signIn("g36", "RY:6");
        assertTrue(CallTests.roomCheckStoppedOnLeaving(driver, "SecurityGuard://tx/dial"));
    }

    @Test
    public void aTapOnTheSmallWindowWhileRingingLeavesTheWatchLargeOnAnswer() {
        Activity call = dial();
        ViewGroup small = call.findViewById(R.id.flRemoteVideo);
        View watch = small.getChildAt(0);
        ScreenHelp.touch(small);
        watchAnswers(call);
        assertSame(watch, ((ViewGroup) call.findViewById(R.id.flLocalVideo)).getChildAt(0));
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }
}
