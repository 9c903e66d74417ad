package com.lanlerio.txcall;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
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
    @Test
    public void callIsAnsweredAndHungUp() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:6");
        Routers.open(AppDriver.app(), "SecurityGuard://tx/dial");
        AppDriver.click(driver.next(), R.id.act_pre_video_chat_zxw_btn_dial);
        Activity call = driver.awaitNext(15000);
        assertTrue(call instanceof TxVideoChatActivity);
        String room = in.did + "_" + in.account;
        TIoTStandIn.remoteEnter(room, "watch");
        TIoTStandIn.remoteMessage(room, "watch", "1000");
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }

    @Test
    public void leavingTheDialScreenWithNotificationsOffStopsTheRoomCheck() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        driver.signIn("g36", "RY:6");
        shadowOf(AppDriver.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Routers.open(AppDriver.app(), "SecurityGuard://tx/dial");
        driver.next().finish();
        AppDriver.idle();
        assertTrue(CallTests.roomCheckStopSent());
    }

    @Test
    public void aTapOnTheSmallWindowWhileRingingLeavesTheWatchLargeOnAnswer() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "RY:6");
        Routers.open(AppDriver.app(), "SecurityGuard://tx/dial");
        AppDriver.click(driver.next(), R.id.act_pre_video_chat_zxw_btn_dial);
        Activity call = driver.awaitNext(15000);
        ViewGroup small = call.findViewById(R.id.flRemoteVideo);
        View watch = small.getChildAt(0);
        ScreenHelp.touch(small);
        String room = in.did + "_" + in.account;
        TIoTStandIn.remoteEnter(room, "watch");
        TIoTStandIn.remoteMessage(room, "watch", "1000");
        TextView tips = call.findViewById(R.id.call_waiting_tips);
        assertTrue(AppDriver.waitFor(() -> "Connected".contentEquals(tips.getText()), 15000));
        assertSame(watch, ((ViewGroup) call.findViewById(R.id.flLocalVideo)).getChildAt(0));
        AppDriver.click(call, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(call::isFinishing, 15000));
    }
}
