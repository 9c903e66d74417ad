/*
 * Walks the membership purchase path from the Me tab. It seeds the server's "MemberLevel" catalog,
 * shows the remove-ads entry through a stored preference, and opens the membership screen to check
 * the offered periods and prices. It then opens the benefits terms dialog, presses pay, reads from
 * the log that no purchase was made, and confirms the records screen is empty. putPriceList and
 * storeSaid are public static so other tests can seed the same catalog and read the same log. The
 * @After hook clears the catalog and turns logging off, so the next test starts without either.
 */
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
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BuyMemberActivityTest {

    /** The server's price list, as the membership screens ask for it (mem_findLevelConf). */
    public static void putPriceList() {
        // Two level-1 products: 1 month at 199 and 12 months at 1999. The assertions below expect
        // these to show as "1.99" and "19.99".
        AppDriver.server().putCatalog("MemberLevel", Map.of("level", 1, "m_type", "0", "unit_price", 199, "ori_price", 299,
                "price_list", List.of(Map.of("months", 1, "noid", "member.1m", "sell_price", 199, "issub", 0),
                        Map.of("months", 12, "noid", "member.12m", "sell_price", 1999, "issub", 0))));
    }

    @After
    public void clearPriceList() {
        AppDriver.server().clearCatalog("MemberLevel");
        // Logging is switched on only for the pay step, and turning it off here also covers a test
        // that failed before reaching its end.
        LogHelper.setEnabled(false);
    }

    /**
     * J1: the Me tab's remove-ads entry opens the membership screen, which offers the server's
     * products with their periods and prices to an account without membership, shows its terms;
     * "Pay now" makes the order and ends at the store, which cannot take payment, so the account
     * stays without membership and the purchase records stay empty.
     */
    @Test
    public void removeAdsOpensTheMembershipOffer() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        putPriceList();
        // the app's config shows the remove-ads entry
        PreferenceStore.getInstance(AppDriver.app()).putInt2("hyqgggn", 1);
        Activity home = driver.start(signIn.home);
        HomeScreens.tab(home, 1);
        RecyclerView entries = home.findViewById(R.id.me_frag_recycler);
        // Row 5 is expected to be remove-ads; the label check fails first if the rows shift.
        View removeAds = HomeScreens.row(entries, 5);
        assertEquals(home.getString(R.string.buy_member_remove_adv),
                ((TextView) removeAds.findViewById(R.id.me_frag_tv_label)).getText().toString());
        removeAds.findViewById(R.id.me_frag_item_root).performClick();
        // The click fires an intent; HomeScreens.nextScreen waits up to 15 s for it, and
        // driver.start launches it.
        Activity buy = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(buy instanceof BuyMemberActivity);

        assertEquals(buy.getString(R.string.buy_member_buy_service), text(buy, R.id.tv_buy_title));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.ll_buy_view).getVisibility());
        RecyclerView products = buy.findViewById(R.id.recyclerView);
        // Row 1 is the 12-month product, the second catalog entry. The title and price fields
        // above the list show the 1-month product at "1.99".
        View year = ScreenHelp.row(products, 1);
        assertEquals(buy.getString(R.string.member_level_1, 12), ((TextView) year.findViewById(R.id.tv_month)).getText().toString());
        assertEquals("19.99", ((TextView) year.findViewById(R.id.tv_money)).getText().toString());
        assertEquals(buy.getString(R.string.buy_member_remove_adv), text(buy, R.id.tv_title));
        assertEquals("1.99", text(buy, R.id.tv_price));
        driver.snap(buy, "buy-member");

        // the member benefits link shows them
        TextView privacy = buy.findViewById(R.id.tv_privacy_agreement);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        // Runs pending main-thread work so the dialog's fragment transaction is committed before
        // the fragment list is read.
        AppDriver.idle();
        // Takes fragment 0, which relies on the terms dialog being the only fragment attached.
        MemberUserTipDialog terms = (MemberUserTipDialog) ((FragmentActivity) buy).getSupportFragmentManager().getFragments().get(0);
        // The dialog places its WebView as the first child of fl_container, and Robolectric's
        // shadow records the last page loaded into it.
        WebView page = (WebView) ((android.view.ViewGroup) terms.getView().findViewById(R.id.fl_container)).getChildAt(0);
        assertEquals("file:///android_asset/content/memberTK.html", shadowOf(page).getLastLoadedUrl());
        terms.dismiss();

        // Logging must be on before paying, because storeSaid reads the outcome from the captured
        // log.
        LogHelper.setEnabled(true);
        AppDriver.click(buy, R.id.tv_now_pay);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(buy, "requestGooglePay"), 15000));
        // The outcome names member.1m, the 1-month product, as the one the pay button buys; with
        // no payment taken, the current user's level stays 0.
        assertTrue(storeSaid("inapp purchase of member.1m not made: PayResult: Billing service unavailable"));
        assertEquals(0, AQSHApplication.getInstance().getCurrentUser().level);

        // tv_right opens the purchase records, which the next lines wait on and expect to be
        // empty.
        AppDriver.click(buy, R.id.tv_right);
        Activity records = driver.start(HomeScreens.nextScreen(15000));
        assertTrue(records instanceof MemberRecorderActivity);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(records, "loadMemberRecorder"), 15000));
        assertEquals(0, ((RecyclerView) records.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }

    /** The billing stand-in logged this outcome of a purchase flow. */
    public static boolean storeSaid(String outcome) {
        // Scans every message Robolectric's ShadowLog captured and matches by substring, so the
        // outcome may sit inside a longer message. It returns false when no message matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(outcome)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads a TextView of the activity as a plain string, for exact comparison with resource
     * strings.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
