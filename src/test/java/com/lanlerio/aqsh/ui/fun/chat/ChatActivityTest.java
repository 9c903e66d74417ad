/*
 * Exercises the watch chat screen against the test server and the local ChatMessage table. A sent
 * text must appear on screen, be stored with STATUS_SUCCESS and reach the watch as command D22. An
 * empty send must store and send nothing. A picture from the watch, opened large, must survive an
 * activity recreate. openChat prepares each test, and tearDown stops the services a test started
 * so none runs into the next test.
 */
package com.lanlerio.aqsh.ui.fun.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.data.entity.ChatMessage;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        Services.stopAll();
    }

    /** The chat of the one watch, in text mode (the voice button shows first). */
    private Activity openChat() {
        Activity chat = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/chat"));
        Services.run();
        AppDriver.click(chat, R.id.chat_cb_type);
        return chat;
    }

    @Test
    public void textMessageSentShowsInTheChatAndIsStored() {
        AppDriver.SignIn user = driver.signIn();
        Activity chat = openChat();

        AppDriver.type(chat, R.id.chat_et_content, "hello watch");
        AppDriver.click(chat, R.id.chat_btn_send);

        assertTrue(AppDriver.screenText(chat).contains("hello watch"));
        // Storing and sending happen asynchronously, so the wait lasts until exactly one row
        // exists and its status has turned to success.
        assertTrue(AppDriver.waitFor(() -> {
            List<ChatMessage> stored = new Select().from(ChatMessage.class).execute();
            return stored.size() == 1 && stored.get(0).status == ChatMessage.STATUS_SUCCESS;
        }, 15000));
        ChatMessage stored = new Select().from(ChatMessage.class).executeSingle();
        assertEquals("hello watch", stored.content);
        // The message is addressed to the watch's device id.
        assertEquals(user.did, stored.to);
        // the watch gets it as command D22 with the text in hex
        assertEquals("D22", AppDriver.server().records(user.imei, "Command").get(0).get("com"));
        assertTrue(String.valueOf(AppDriver.server().records(user.imei, "Command").get(0).get("cmd"))
                .endsWith("param1=" + StringHelper.toHex4("hello watch")));
    }

    @Test
    public void emptyMessageIsNotSent() {
        AppDriver.SignIn user = driver.signIn();
        Activity chat = openChat();

        AppDriver.click(chat, R.id.chat_btn_send);
        // A condition that is never true makes waitFor use the full 500 ms. Any delayed send or
        // message therefore has time to happen before the checks.
        AppDriver.waitFor(() -> false, 500);

        assertEquals(chat.getString(R.string.no_empty), AppDriver.shownText());
        assertTrue(new Select().from(ChatMessage.class).execute().isEmpty());
        assertTrue(AppDriver.server().records(user.imei, "Command").isEmpty());
    }

    /** A picture from the watch, opened large, is still shown after the screen is turned. */
    @Test
    public void pictureOpenedStaysShownWhenTheScreenIsTurned() {
        AppDriver.SignIn user = driver.signIn();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40 by 30 filled bitmap, compressed as JPEG at quality 90, gives real image bytes for
        // the watch's message.
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        AppDriver.server().addChatFromWatch(user.imei, 1, 2, jpeg.toByteArray());
        TestScheduler polls = new TestScheduler();
        // Computation-scheduler work goes to a TestScheduler, so the chat's polling runs only when
        // triggerActions is called inside the wait, not with real time.
        RxJavaHooks.setOnComputationScheduler(scheduler -> polls);
        Activity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> {
            polls.triggerActions();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        }, 15000));
        // a tap on the picture
        View picture = HomeScreens.row(list, 0).findViewById(R.id.container);
        // The picture's drawing rect is mapped into list coordinates so the touch lands on its
        // centre as a finger would, rather than calling performClick.
        Rect at = new Rect();
        picture.getDrawingRect(at);
        list.offsetDescendantRectToMyCoords(picture, at);
        ScreenHelp.touch(list, at.centerX(), at.centerY());
        assertTrue(pictureShown());

        // recreate destroys and rebuilds the activity as a screen turn does, and the large picture
        // must be shown again afterwards.
        chat.recreate();
        AppDriver.idle();
        assertTrue(pictureShown());
    }

    private static boolean pictureShown() {
        // Searches every dialog shown so far, not just the latest one, and counts only a dialog
        // still showing whose image view is present.
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.findViewById(R.id.image) instanceof ImageView);
    }
}
