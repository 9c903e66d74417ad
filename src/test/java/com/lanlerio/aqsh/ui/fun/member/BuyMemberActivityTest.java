package com.lanlerio.aqsh.ui.fun.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyMemberActivityTest {

    /**
     * J1: the Me tab's remove-ads entry opens the membership screen, which offers the membership
     * to an account without one, shows its terms, and opens the purchase records.
     */
    @Test
    public void removeAdsOpensTheMembershipOffer() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // the app's config shows the remove-ads entry
        PreferenceStore.getInstance(AppDriver.app()).putInt2("hyqgggn", 1);
        Activity home = driver.start(signIn.home);
        HomeScreens.tab(home, 1);
        RecyclerView entries = home.findViewById(R.id.me_frag_recycler);
        View removeAds = HomeScreens.row(entries, 5);
        assertEquals(home.getString(R.string.buy_member_remove_adv),
                ((TextView) removeAds.findViewById(R.id.me_frag_tv_label)).getText().toString());
        removeAds.findViewById(R.id.me_frag_item_root).performClick();
        Activity buy = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(buy instanceof BuyMemberActivity);

        assertEquals(buy.getString(R.string.buy_member_buy_service), text(buy, R.id.tv_buy_title));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.ll_buy_view).getVisibility());
        driver.snap(buy, "buy-member");

        // the member benefits link shows them
        TextView privacy = buy.findViewById(R.id.tv_privacy_agreement);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        AppDriver.idle();
        MemberUserTipDialog terms = (MemberUserTipDialog) ((FragmentActivity) buy).getSupportFragmentManager().getFragments().get(0);
        WebView page = (WebView) ((android.view.ViewGroup) terms.getView().findViewById(R.id.fl_container)).getChildAt(0);
        assertEquals("file:///android_asset/content/memberTK.html", shadowOf(page).getLastLoadedUrl());
        terms.dismiss();

        AppDriver.click(buy, R.id.tv_right);
        assertTrue(HomeScreens.nextScreen(15000).getComponent().getClassName().endsWith("MemberRecorderActivity"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
