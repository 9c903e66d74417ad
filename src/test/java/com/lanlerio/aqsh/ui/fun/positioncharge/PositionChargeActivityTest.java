/*
 * Checks the positioning service purchase screen using the price list that BuyMemberActivityTest
 * puts on the server. The screen must show the watch's name, the first product's period and price,
 * and an enabled pay button. Paying makes an order and ends in the store's refusal. The terms link
 * opens a bundled asset page in a dialog, and the title's right button leads to the device's
 * member records, which stay empty. After each test, clearPriceList removes the MemberLevel
 * catalog and turns logging back off, because the test switches logging on.
 */
package com.lanlerio.aqsh.ui.fun.positioncharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.ui.fun.member.BuyMemberActivityTest;
import com.lanlerio.aqsh.ui.fun.member.MemberRecorderActivity;
import com.lanlerio.aqsh.ui.fun.member.MemberUserTipDialog;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionChargeActivityTest {

    @After
    public void clearPriceList() {
        // The server's catalog outlives the test, so the prices are cleared to keep them from
        // showing up in other tests.
        AppDriver.server().clearCatalog("MemberLevel");
        LogHelper.setEnabled(false);
    }

    /**
     * J3: the positioning service screen offers the server's products with their periods and prices
     * for the current watch and shows its terms; "Pay now" makes the order and ends at the store,
     * which cannot take payment, so the records stay empty.
     */
    @Test
    public void offersTheServiceForTheWatch() {
        AppDriver driver = new AppDriver();
        driver.signIn();
        BuyMemberActivityTest.putPriceList();
        Activity charge = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://position_charge"));
        assertEquals("Kid", ((TextView) charge.findViewById(R.id.tv_devicename_position_charge)).getText().toString());
        assertTrue(charge.findViewById(R.id.tv_now_pay).isEnabled());
        assertEquals(View.GONE, charge.findViewById(R.id.tv_now_pay_showtip).getVisibility());
        View month = ScreenHelp.row(charge.findViewById(R.id.recyclerView), 0);
        // Row 0 must show member_level_1 formatted with 1 and the price 1.99, and tv_price must
        // show the same 1.99.
        assertEquals(charge.getString(R.string.member_level_1, 1), ((TextView) month.findViewById(R.id.tv_month)).getText().toString());
        assertEquals("1.99", ((TextView) month.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("1.99", ((TextView) charge.findViewById(R.id.tv_price)).getText().toString());
        driver.snap(charge, "position-charge");

        // Logging is switched on before paying so that the store's message can be checked
        // afterwards. The @After method switches it off again.
        LogHelper.setEnabled(true);
        AppDriver.click(charge, R.id.tv_now_pay);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(charge, "commitOrder"), 15000));
        assertTrue(BuyMemberActivityTest.storeSaid("inapp purchase of member.1m not made: PayResult: Billing service unavailable"));

        AppDriver.click(charge, R.id.tv_renewal_agreement);
        // The terms dialog is the only fragment at this point, so index 0 is the dialog.
        MemberUserTipDialog terms = (MemberUserTipDialog) ((FragmentActivity) charge).getSupportFragmentManager().getFragments().get(0);
        WebView page = (WebView) ((android.view.ViewGroup) terms.getView().findViewById(R.id.fl_container)).getChildAt(0);
        // Robolectric's WebView loads nothing, so the shadow's last loaded URL is what gets
        // checked.
        assertEquals("file:///android_asset/content/position_charge_XF.html", shadowOf(page).getLastLoadedUrl());
        terms.dismiss();

        AppDriver.click(charge, R.id.tv_right);
        // nextScreen yields the intent rather than starting it, which lets the test check the
        // target and PARAM before starting it itself.
        Intent records = HomeScreens.nextScreen(15000);
        assertEquals(MemberRecorderActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(1, records.getIntExtra("PARAM", 0));
        Activity deviceRecords = driver.start(records);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(deviceRecords, "loadDeviceMemberRecord"), 15000));
        // No payment went through, so the device's member records are empty.
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) deviceRecords.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }
}
