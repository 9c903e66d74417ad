/*
 * Fills two of the watch's contact number rows, submits, and checks what reaches the test server:
 * one "WhiteInfo" record and two "Command" records. Row 0 goes out as a D24 command, and row 6 as
 * D25 with the number in param2. Reopening the screen must show both numbers again.
 */
package com.lanlerio.aqsh.ui.fun.babycontact.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BabyContactsActivityTest {

    @Test
    public void numbersGoToTheWatchAndShowAgain() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity contacts = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/babyContact"));
        AppDriver.advance(100);
        number(contacts, 0).setText("13800000001");
        // Row 6 is the number stored as white7, so a row at position n maps to white(n+1).
        number(contacts, 6).setText("13800000007");
        AppDriver.click(contacts, R.id.submit);
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "WhiteInfo").isEmpty()
                && "13800000007".equals(AppDriver.server().records(signIn.imei, "WhiteInfo").get(0).get("white7")), 15000));

        List<Map<String, Object>> commands = AppDriver.server().records(signIn.imei, "Command");
        assertEquals(2, commands.size());
        // The order matters: the D24 command for row 0 comes first, and the D25 one with an empty
        // param1 comes second.
        assertTrue(String.valueOf(commands.get(0).get("cmd")).contains("com=D24&param1=13800000001"));
        assertTrue(String.valueOf(commands.get(1).get("cmd")).contains("com=D25&param1=&param2=13800000007"));

        contacts.finish();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/babyContact"));
        // The wait's result is not asserted. The two assertions below fail if it timed out.
        AppDriver.waitFor(() -> "13800000007".equals(number(again, 6).getText().toString()), 15000);
        assertEquals("13800000001", number(again, 0).getText().toString());
        assertEquals("13800000007", number(again, 6).getText().toString());
    }

    private static EditText number(Activity activity, int row) {
        RecyclerView list = activity.findViewById(R.id.baby_contacts_rv_contacts);
        // The list scrolls first, because a RecyclerView has views only for the positions it has
        // laid out, and row 6 may be off screen.
        list.scrollToPosition(row);
        return ScreenHelp.row(list, row).findViewById(R.id.baby_contacts_item_et);
    }
}
