/*
 * Signs in a watch flagged "WL:1", so the chat entry lists a family group and a single chat with
 * the watch, and puts a text message from the watch on the test server. The test checks that both
 * conversations are listed, then opens the second one and lets its polls run until that message
 * shows.
 */
package com.lanlerio.aqsh.ui.fun.chat.contacts;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ChatContactsFragmentTest {
    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void watchWithSingleChatListsBothConversationsAndOpensTheChosenOne() {
        AppDriver driver = new AppDriver();
        // WL:1: the watch has a single chat besides the family group
        AppDriver.SignIn user = driver.signIn("g36", "WL:1");
        AppDriver.server().addChatFromWatch(user.imei, 0, 3, "hi from the watch".getBytes(StandardCharsets.UTF_8));

        Activity chat = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/chat"));
        // This wait is not asserted. The assertion below reports the whole screen text if either
        // label is missing.
        AppDriver.waitFor(() -> AppDriver.screenText(chat).contains("Kid family group"), 15000);
        String list = AppDriver.screenText(chat);
        // "\nKid" needs a line that starts with Kid, so the group name's own "Kid" cannot satisfy
        // it alone.
        assertTrue(list, list.contains("Kid family group") && list.contains("\nKid"));

        // the conversation polls the server every 5 s on RxJava's computation scheduler: its polls
        // run as the test moves that clock, the first once the chat service it opens is running
        TestScheduler polls = new TestScheduler();
        // The hook is set before the row is clicked, so the conversation schedules its polling on
        // the test scheduler.
        RxJavaHooks.setOnComputationScheduler(scheduler -> polls);
        RecyclerView contacts = chat.findViewById(R.id.recycler_view);
        // Row 1 is the single chat, listed below the family group.
        ScreenHelp.row(contacts, 1).performClick();
        AppDriver.idle();
        Services.run();
        assertTrue(AppDriver.waitFor(() -> {
            // triggerActions runs every action due at the scheduler's current time without moving
            // that time forward.
            polls.triggerActions();
            return AppDriver.screenText(chat).contains("hi from the watch");
        }, 15000));
    }
}
