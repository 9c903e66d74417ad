/*
 * Both tests put a voice clip from the watch on the fake server, open the chat screen and start
 * the app's services. They then step a TestScheduler, installed as RxJava's computation scheduler,
 * until a ChatMessage row is stored with STATUS_SUCCESS. The first test gives every clip a 3000 ms
 * duration through ShadowMediaPlayer. It checks the stored flag, the sender did, the length, the
 * bytes of the file named by content, and the 3'' label on screen. The second test supplies no
 * media info, so the clip has no readable duration, and checks only the flag and that the same
 * bytes are still stored.
 */
package com.lanlerio.aqsh.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.activeandroid.query.Select;
import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.ChatMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void voiceMessageFromTheWatchIsDownloadedAndStored() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();
        // the phone's media framework reads any clip as 3 s long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The stored file must equal these bytes exactly, which the last file assert checks with
        // assertArrayEquals.
        byte[] amr = "#!AMR\n voice of the watch".getBytes(StandardCharsets.US_ASCII);
        AppDriver.server().addChatFromWatch(user.imei, 1, 1, amr);

        // the chat screen polls the server every 5 s on RxJava's computation scheduler: its polls
        // run as the test moves that clock, the first once the chat service it starts is running
        TestScheduler polls = new TestScheduler();
        // The hook is installed before the chat screen starts, so its polling is scheduled on
        // polls; each waitFor pass calls triggerActions to run whatever is due on that scheduler.
        RxJavaHooks.setOnComputationScheduler(scheduler -> polls);
        Activity chat = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/chat"));
        Services.run();

        assertTrue(AppDriver.waitFor(() -> {
            polls.triggerActions();
            // executeSingle gives null while no ChatMessage row exists yet, hence the null check
            // before reading status.
            ChatMessage stored = new Select().from(ChatMessage.class).executeSingle();
            return stored != null && stored.status == ChatMessage.STATUS_SUCCESS;
        }, 15000));
        ChatMessage voice = new Select().from(ChatMessage.class).executeSingle();
        assertEquals(ChatMessage.FLAG.VOICE, voice.flag);
        assertEquals(user.did, voice.from);
        // 3000 is the duration the media info provider above reports for every clip.
        assertEquals(3000, voice.length);
        assertArrayEquals(amr, Files.readAllBytes(new File(voice.content).toPath()));
        // The screen labels the clip in seconds, so the 3000 ms length shows as 3''.
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(chat).contains("3''"), 15000));
    }

    /** A voice clip the phone's media framework cannot read (MediaPlayer.create gives null) is still stored. */
    @Test
    public void voiceMessageThePhoneCannotDecodeIsStillStored() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();
        // no media info for any clip: MediaPlayer.create returns null
        byte[] amr = "#!AMR\n voice of the watch".getBytes(StandardCharsets.US_ASCII);
        AppDriver.server().addChatFromWatch(user.imei, 1, 1, amr);

        TestScheduler polls = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> polls);
        driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/chat"));
        Services.run();

        assertTrue(AppDriver.waitFor(() -> {
            polls.triggerActions();
            ChatMessage stored = new Select().from(ChatMessage.class).executeSingle();
            return stored != null && stored.status == ChatMessage.STATUS_SUCCESS;
        }, 15000));
        ChatMessage voice = new Select().from(ChatMessage.class).executeSingle();
        assertEquals(ChatMessage.FLAG.VOICE, voice.flag);
        assertArrayEquals(amr, Files.readAllBytes(new File(voice.content).toPath()));
    }
}
