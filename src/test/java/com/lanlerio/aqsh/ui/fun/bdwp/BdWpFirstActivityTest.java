/*
 * Signs in a watch whose "WP:1" flag offers the cloud drive, reaches its first page from the watch
 * settings, and goes on to the redeem-code screen. There, a text that is not a cloud drive link is
 * refused with a format error dialog. A share text pasted from the clipboard fills both the link
 * and the extraction code fields. Submitting saves a "BaiduLink" record on the test server. The
 * code shown must equal its dh_code, copy to the clipboard, and let OK close the screen.
 */
package com.lanlerio.aqsh.ui.fun.bdwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.appstore.activities.AppStoreActivityTest;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.ui.fun.Dialogs;
import com.lanlerio.aqsh.ui.fun.deviceset.SettingActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BdWpFirstActivityTest {

    @Test
    public void sharedLinkPastedGivesARedeemCodeForTheWatch() throws Exception {
        AppDriver driver = new AppDriver();
        // a watch with the cloud drive (WP): the watch's settings list it, and it opens the first page
        AppDriver.SignIn signIn = driver.signIn("g36", "WP:1");
        Activity settings = driver.start(SettingActivity.class);
        // The settings row is found by its fun_wp label with the app store test's helper, so the
        // test does not depend on the row's position.
        AppStoreActivityTest.item(settings.findViewById(R.id.swipe_target), settings.getString(R.string.fun_wp)).performClick();
        // The settings item starts the first page as an intent, which the driver then launches.
        Activity first = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(first instanceof BdWpFirstActivity);
        AppDriver.click(first, R.id.layout_wp_dh);
        Activity dh = driver.next();
        assertTrue(dh instanceof BdDhCodeActivity);

        // a text that is not a cloud drive link is refused
        AppDriver.type(dh, R.id.et_wp_link, "https://example.org/x");
        AppDriver.type(dh, R.id.et_wp_tqcode, "x7k2");
        AppDriver.click(dh, R.id.btn_ok);
        // Dialogs.texts reads only the newest dialog, so the format error must be the last dialog
        // shown.
        assertTrue(Dialogs.texts().contains(dh.getString(R.string.error_format)));

        // the share text pasted: link and extraction code are taken from it
        ClipboardManager clipboard = (ClipboardManager) AppDriver.app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The share text puts a label before the link and another before the code. Paste must take
        // the link up to the space and the code after the second label.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "\u94fe\u63a5:https://pan.baidu.com/s/1abcDEF \u63d0\u53d6\u7801:x7k2"));
        AppDriver.click(dh, R.id.tv_paste);
        assertEquals("https://pan.baidu.com/s/1abcDEF", ((TextView) dh.findViewById(R.id.et_wp_link)).getText().toString());
        assertEquals("x7k2", ((TextView) dh.findViewById(R.id.et_wp_tqcode)).getText().toString());
        AppDriver.click(dh, R.id.btn_ok);
        TextView code = dh.findViewById(R.id.tv_dh_code);
        assertTrue(AppDriver.waitFor(() -> code.isShown() && code.getText().length() > 0, 15000));
        Map<String, Object> link = AppDriver.server().records(signIn.imei, "BaiduLink").get(0);
        assertEquals("https://pan.baidu.com/s/1abcDEF", link.get("link"));
        // The code is generated by the server, so it is compared with the stored dh_code rather
        // than a fixed value.
        assertEquals(link.get("dh_code"), code.getText().toString());

        // copied, then OK closes
        AppDriver.click(dh, R.id.tv_copy);
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The same OK button first submitted the form. Still being open after the copy shows that
        // copying does not close the screen, and only the next OK does.
        assertFalse(dh.isFinishing());
        AppDriver.click(dh, R.id.btn_ok);
        assertTrue(dh.isFinishing());
    }
}
