/*
 * Robolectric check that links in the server config add web tabs to home. The config is applied to
 * the app after sign-in and before home starts. Home then builds five tabs, two of them web pages
 * in the configured order. Each web tab's loaded address is read from the WebView that is the
 * first child of its container. The last tab must be Settings.
 */
package com.lanlerio.aqsh.main.yltab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.utils.ConfigManager;
import com.lanlerio.common.tabLayout.CommonTabLayout;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class YLTabFragmentTest {

    /** B6: with the entertainment and info links in the server's config, home gets two web tabs showing them, before Me and Settings. */
    @Test
    public void configuredLinksGetWebTabs() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn("g36", null);
        String fun = AppDriver.server().baseUrl() + "/fun";
        String news = AppDriver.server().baseUrl() + "/news";
        // what the login applies from the server's app_config
        ConfigManager.applyServerConfig(AppDriver.app(), "dttl1_kg-1,dttl1_link-" + fun + ",dttl2_kg-1,dttl2_link-" + news);
        Activity home = driver.start(signIn.home);

        CommonTabLayout tabs = home.findViewById(R.id.main_tab_layout);
        // Five tabs: Home, the two web tabs, Me and Settings.
        assertEquals(5, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
        // The web fragments are looked up after the first web tab is selected, when both are
        // expected to exist.
        HomeScreens.tab(home, 1);
        List<Fragment> webTabs = ((FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof YLTabFragment).collect(Collectors.toList());
        // Fragments are filtered by class, so the first is fun and the second news.
        assertEquals(2, webTabs.size());
        assertEquals(fun, loaded(webTabs.get(0)));
        assertEquals(news, loaded(webTabs.get(1)));
        // the second web tab shows Back and Refresh above its page, which keeps the rest of the height
        HomeScreens.tab(home, 2);
        assertTrue(webTabs.get(1).getView().findViewById(R.id.iv_refresh).isShown());
        assertTrue(webTabs.get(1).getView().findViewById(R.id.container).getHeight() > 0);
        // the last tab, Settings, is titled so
        HomeScreens.tab(home, 4);
        assertEquals(home.getString(R.string.setting), ((TextView) home.findViewById(R.id.title_bar_title)).getText().toString());
    }

    /**
     * Returns the last URL the tab's WebView was asked to load; it expects the WebView to be the
     * first child of the container.
     */
    private static String loaded(Fragment tab) {
        FrameLayout container = tab.getView().findViewById(R.id.container);
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }
}
