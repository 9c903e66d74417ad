/*
 * Robolectric checks of home started from a push notification: each test builds a Notify with one
 * message, puts it in the "data" extra of the home intent and reads the screens that follow. Those
 * screens are found by draining the application's queue of started intents, so every lookup
 * discards the intents before its match. Services are stopped after each test.
 */
package com.lanlerio.aqsh.main.aqshhome;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.lanlerio.aqsh.msgCenter.msgType.AlarmInfoTypeActivity;
import com.lanlerio.aqsh.ui.fun.chat.ChatActivity;
import com.lanlerio.aqsh.ui.model.Notify;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Home opened from a push notification (HomePresenter.handleNotifyIntent). */
@RunWith(RobolectricTestRunner.class)
public class HomePushTest {
    @After
    public void tearDown() {
        // Stops the services started through the app during the test, so none carry over into the
        // next test.
        Services.stopAll();
    }

    /**
     * Builds a Notify holding one message whose body is JSON with the push type and the watch's
     * did; e.g. push(2, did) gives {"type":2,"did":"..."}. The title only labels the message.
     */
    private static Notify push(int type, String did) {
        Notify notify = new Notify();
        Notify.Message message = new Notify.Message();
        message.title = "push " + type;
        message.body = "{\"type\":" + type + ",\"did\":\"" + did + "\"}";
        notify.messageList = new ArrayList<>();
        notify.messageList.add(message);
        return notify;
    }

    @Test
    public void chatPushOpensTheChatAndVerificationCodePushTheCodeList() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn user = driver.signIn();

        driver.start(new Intent(user.home).putExtra("data", push(2, user.did)));
        // findStartedIntent drains the queue up to the chat intent, so the next lookup only sees
        // what the second start queues.
        assertTrue(findStartedIntent(ChatActivity.class) != null);

        driver.start(new Intent(user.home).putExtra("data", push(70, user.did)));
        Intent codes = findStartedIntent(AlarmInfoTypeActivity.class);
        // For type 70 the started AlarmInfoTypeActivity must carry 9 in PARAM and this watch's did
        // in PARAM3; a missing PARAM reads as 0 and fails.
        assertTrue(codes != null && codes.getIntExtra("PARAM", 0) == 9 && user.did.equals(codes.getStringExtra("PARAM3")));
    }

    /** A chat push for a watch on the elder UI: home hands it on to the elder home, which opens the chat. */
    @Test
    public void chatPushForAnElderWatchOpensTheChatFromTheElderHome() {
        AppDriver driver = new AppDriver();
        // A g601x sign-in puts the watch on the elder UI, so home forwards the push instead of
        // opening the chat itself.
        AppDriver.SignIn user = driver.signIn("g601x");

        driver.start(new Intent(user.home).putExtra("data", push(2, user.did)));
        Intent elder = findStartedIntent(HomeOldActivity.class);
        assertTrue(elder != null);
        // The elder home must be started by hand from the queued intent before it can open the
        // chat.
        driver.start(elder);
        assertTrue(findStartedIntent(ChatActivity.class) != null);
    }

    /**
     * Returns the first queued intent for the given class, or null if the queue runs out. It
     * removes every intent it reads, including those before the match.
     */
    private static Intent findStartedIntent(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
            // Intents without a component are skipped, as they name no class to compare.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
