/*
 * Seeds one collected SMS record on the server, then drives the collect-SMS screens. The start
 * button opens the list activity and sets the server's DidMessageSet open value to 1. The list
 * shows the seeded message, and the close button finishes the list and sets open to 2. open reads
 * that value back.
 */
package com.lanlerio.aqsh.ui.fun.collectsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CollectSmsHomeActivityTest {

    @Test
    public void collectionIsTurnedOnMessagesListedAndTurnedOff() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Map<String, Object> sms = new LinkedHashMap<>();
        sms.put("tel", "10086");
        sms.put("message", "Your balance is low");
        sms.put("c_time", "2024-05-01 09:00:00");
        AppDriver.server().putRecord(signIn.imei, "DidMessage", sms);

        Activity home = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://collect_sms_home"));
        AppDriver.click(home, R.id.btn_collect_sms_start);
        // The list is awaited for up to 15 seconds rather than taken at once with next. Its open
        // value is checked straight after.
        Activity list = driver.awaitNext(15000);
        assertTrue(list instanceof CollectSmsListActivity);
        assertEquals("1", open(signIn));
        RecyclerView messages = list.findViewById(R.id.sms_list);
        assertTrue(AppDriver.waitFor(() -> messages.getAdapter().getItemCount() == 1, 15000));
        TextView text = ScreenHelp.row(messages, 0).findViewById(R.id.tv_sms_message);
        assertEquals("Your balance is low", text.getText().toString());

        AppDriver.click(list, R.id.collect_sms_close);
        assertTrue(AppDriver.waitFor(list::isFinishing, 15000));
        assertEquals("2", open(signIn));
    }

    /**
     * String.valueOf turns whatever type the server stored into text, so the checks compare
     * against "1" and "2" as strings. get(0) throws when no DidMessageSet record exists yet.
     */
    private static String open(AppDriver.SignIn signIn) {
        return String.valueOf(AppDriver.server().records(signIn.imei, "DidMessageSet").get(0).get("open"));
    }
}
