package com.lanlerio.aqsh.ui.fun.videojh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.juphoon.cloud.JCStandIn;
import com.lanlerio.aqsh.ui.fun.videojh.jf.VideoJhIOTActivity;
import com.lanlerio.aqsh.ui.fun.videojh.br.VideoJhBRActivity;
import com.lanlerio.aqsh.ui.fun.videojh.ry.VideoJhRYActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.CallTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anychat.CallEngine;
import cn.rongcloud.rtc.room.RongRTCStandIn;

@RunWith(RobolectricTestRunner.class)
public class VideoJhActivityTest {
    @Test
    public void guardianVideoIsWatchedAndRecorded() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "VS:1");
        Routers.open(AppDriver.app(), "SecurityGuard://video_jh");
        Activity guard = driver.next();
        AppDriver.click(guard, R.id.btn_ok);
        Activity video = driver.awaitNext(15000);
        assertTrue(video instanceof VideoJhRYActivity);
        String room = (in.did + "_" + in.account).replace("@", "_").replace(".", "_");
        assertTrue(AppDriver.waitFor(() -> room.equals(RongRTCStandIn.joinedRoomId()), 15000));
        RongRTCStandIn.remoteJoin(room, "watch");
        TextView tips = video.findViewById(R.id.call_waiting_tips);
        String connected = video.getString(R.string.video_chat_txt_connected_tips);
        assertTrue(AppDriver.waitFor(() -> connected.contentEquals(tips.getText()), 15000));
        AppDriver.click(video, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(video::isFinishing, 15000));
        Routers.open(AppDriver.app(), "SecurityGuard://video_jh");
        Activity records = driver.next();
        RecyclerView list = records.findViewById(R.id.rv_video_jh);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1, 15000));
        assertEquals(View.VISIBLE, records.findViewById(R.id.ll_video_jh_list).getVisibility());
    }

    @Test
    public void localGuardianVideoConnectsAndEndsWhenTheWatchLeaves() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "VS:4");
        Routers.open(AppDriver.app(), "SecurityGuard://video_jh");
        AppDriver.click(driver.next(), R.id.btn_ok);
        Activity video = driver.awaitNext(15000);
        assertTrue(video instanceof VideoJhBRActivity);
        String room = in.did + "_" + in.account;
        assertTrue(AppDriver.waitFor(() -> room.equals(CallEngine.room()), 15000));
        CallEngine.watchJoins(room, "watch");
        TextView tips = video.findViewById(R.id.call_waiting_tips);
        String connected = video.getString(R.string.video_chat_txt_connected_tips);
        assertTrue(AppDriver.waitFor(() -> connected.contentEquals(tips.getText()), 15000));
        AppDriver.advance(1000);
        assertEquals("00:01", ((TextView) video.findViewById(R.id.call_time_tips)).getText().toString());
        CallEngine.watchLeaves(room, "watch");
        assertTrue(AppDriver.waitFor(video::isFinishing, 15000));
    }

    @Test
    public void watchVideoComesBackAfterTheWatchPausesIt() {
        CallTests.phone();
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn("g36", "VS:3_RY:3");
        Routers.open(AppDriver.app(), "SecurityGuard://video_jh");
        AppDriver.click(driver.next(), R.id.btn_ok);
        Activity video = driver.awaitNext(15000);
        assertTrue(video instanceof VideoJhIOTActivity);
        assertTrue(AppDriver.waitFor(() -> JCStandIn.remoteAnswer(in.imei), 15000));
        ViewGroup screen = video.findViewById(R.id.flLocalVideo);
        assertTrue(AppDriver.waitFor(() -> screen.getChildCount() == 1, 15000));
        assertTrue(JCStandIn.remoteVideo(in.imei, false));
        assertTrue(AppDriver.waitFor(() -> screen.getChildCount() == 0, 15000));
        assertTrue(JCStandIn.remoteVideo(in.imei, true));
        assertTrue(AppDriver.waitFor(() -> screen.getChildCount() == 1, 15000));
        AppDriver.click(video, R.id.act_video_chat_iv_hangup);
        assertTrue(AppDriver.waitFor(video::isFinishing, 15000));
    }
}
