/*
 * Reads the two clickable spans of the login screen's agreement text and clicks each. The first
 * must open WebViewActivity with the use-agreement title and address, and the second with the
 * privacy policy ones. assertPage checks each opened page: its title bar must show the given
 * title, and the web view added to its container must have loaded the given address last.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void agreementAndPrivacyLinksOfTheLoginOpenTheirPages() {
        AppDriver driver = new AppDriver();
        Activity login = driver.start(LoginActivity.class);
        TextView protocol = login.findViewById(R.id.act_login_tv_protocol);
        // Exactly two clickable spans must exist; index 0 is expected to be the agreement link and
        // index 1 the privacy link.
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // onClick is called on the span itself, with the text view as its view, instead of a touch
        // at the link's position.
        links[0].onClick(protocol);
        assertPage(driver.next(), login.getString(R.string.text_login_loginReadUseProtocol_2), "https://www.vendor.example/use-agreement/");
        links[1].onClick(protocol);
        assertPage(driver.next(), login.getString(R.string.text_login_loginReadUseProtocol_4), "https://www.vendor.example/privacy-policy/");
    }

    private static void assertPage(Activity page, String title, String url) {
        assertTrue(page instanceof WebViewActivity);
        assertEquals(title, ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
        // The web view is not part of the layout; it is expected as the first child added to the
        // container frame.
        WebView web = (WebView) ((FrameLayout) page.findViewById(R.id.container)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
