/*
 * Opens the About entry from the Me tab of a signed-in home screen and checks its version label
 * and its two policy links. Each link must start WebViewActivity, and the two intents must carry
 * different "URL" extras, so the two links cannot open the same page.
 */
package com.lanlerio.aqsh.ui.fun.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.WebViewActivity;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** L5: Me › About shows the app and version and opens the user agreement and the privacy policy. */
    @Test
    public void aboutShowsVersionAndOpensThePolicies() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g36", null);
        // Entry 6 of the Me tab must lead to AboutActivity, as the next assertion checks.
        Activity about = HomeScreens.meEntry(driver, home, 6);
        assertTrue(about instanceof AboutActivity);
        String version = ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString();
        // The app name is quoted so that any regex characters in it match literally. The label
        // must be that name, one space, then only digits and dots, for example the name followed
        // by " 1.2.3".
        assertTrue(version, version.matches(java.util.regex.Pattern.quote(about.getString(R.string.app_name)) + " [0-9.]+"));

        AppDriver.click(about, R.id.tv_about_agreement);
        Intent agreement = HomeScreens.nextScreen(15000);
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        AppDriver.click(about, R.id.tv_about_privacy);
        Intent privacy = HomeScreens.nextScreen(15000);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(!agreement.getStringExtra("URL").equals(privacy.getStringExtra("URL")));
    }
}
