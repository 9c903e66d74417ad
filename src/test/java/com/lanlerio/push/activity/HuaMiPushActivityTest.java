/*
 * Opens the HUA_MI_PUSH route as a vendor notification tap would, and checks that the screen
 * starts HomeActivity and finishes. With a push in the body extra, HomeActivity gets isFromSys
 * true and the parsed push as the Notify in data. Without a push, HomeActivity is still started
 * and the page closes.
 */
package com.lanlerio.push.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.main.aqshhome.HomeActivity;
import com.lanlerio.aqsh.ui.model.Notify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuaMiPushActivityTest {
    @Test
    public void vendorNotificationClickOpensHomeWithThePush() {
        AppDriver.SignIn user = new AppDriver().signIn();
        // The push is JSON whose message body is itself a JSON string. After Java's escaping, a
        // did of d1 makes the body value {"type":2,"did":"d1"}, which parses to type 2 and did d1.
        String push = "{\"status\":\"1\",\"messageList\":[{\"title\":\"New message from Kid\","
                + "\"body\":\"{\\\"type\\\":2,\\\"did\\\":\\\"" + user.did + "\\\"}\"}]}";

        // the vendor's notification opens the HUA_MI_PUSH screen with the message
        Intent click = Routers.resolve(AppDriver.app(), "SecurityGuard://HUA_MI_PUSH").putExtra("body", push);
        Activity page = new AppDriver().start(click);

        assertTrue(page.isFinishing());
        // getNextStartedActivity removes and returns the oldest intent the app has started, so
        // each test reads its own HomeActivity launch. It gives null when nothing was started, and
        // the next line then throws.
        Intent home = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // With a default of false, a missing extra fails this check just as a false one does.
        assertTrue(home.getBooleanExtra("isFromSys", false));
        Notify data = home.getParcelableExtra("data");
        assertEquals("New message from Kid", data.messageList.get(0).title);
    }

    @Test
    public void clickWithoutAMessageOpensHomeAndCloses() {
        new AppDriver().signIn();

        Activity page = new AppDriver().start(Routers.resolve(AppDriver.app(), "SecurityGuard://HUA_MI_PUSH"));

        Intent home = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(page.isFinishing());
    }
}
