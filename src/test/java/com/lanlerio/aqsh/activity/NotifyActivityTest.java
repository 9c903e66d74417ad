/*
 * Builds the push payload by hand: a Notify with one Message whose body is JSON carrying type 4
 * and a noticeInfo text. After signing in, the test opens NotifyActivity with that payload under
 * the data extra. The page must show only the noticeInfo text, not the whole body or the message
 * title, and use the notify string as its title bar title.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {
    @Test
    public void showsTheTextOfAnAnnouncementPush() {
        AppDriver driver = new AppDriver();
        driver.signIn();
        Notify notify = new Notify();
        Notify.Message message = new Notify.Message();
        message.title = "Announcement";
        // The body is JSON text; only its noticeInfo field is expected on the page.
        message.body = "{\"type\":4,\"noticeInfo\":\"The service is down for maintenance at 2 am.\"}";
        notify.messageList = new ArrayList<>();
        notify.messageList.add(message);

        // as home opens it for push type 4
        Activity page = driver.start(new Intent(AppDriver.app(), NotifyActivity.class).putExtra("data", notify));

        assertEquals("The service is down for maintenance at 2 am.", ((TextView) page.findViewById(R.id.content)).getText().toString());
        assertEquals(page.getString(R.string.notify), ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
    }
}
