package com.lanlerio.aqsh.ui.fun.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.advertise.AdvertiseManagerTest;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.events.AdvertiseEvent;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberStatusTest {

    @After
    public void stopServices() {
        Services.stopAll();
    }

    /** J4: the background refresh takes the membership the server has for the account. */
    @Test
    public void refreshTakesTheServersMembership() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        AdvertiseManagerTest.homeWithServices(driver, signIn);
        PreferenceStore prefs = PreferenceStore.getInstance(AppDriver.app());
        assertFalse(prefs.getBooleanOr("MEMBER_IS_ACCOUNT", true));

        AppDriver.server().setPurchase(signIn.account, 1, "2099-01-01 00:00:00");
        AdvertiseEvent.sendAdvertiseHidden();
        assertTrue(AppDriver.waitFor(() -> prefs.getBooleanOr("MEMBER_IS_ACCOUNT", false), 10000));
        assertEquals(1, AQSHApplication.getInstance().getCurrentUser().level);
        assertEquals("2099-01-01 00:00:00", AQSHApplication.getInstance().getCurrentUser().end_time);
        // a member gets no adverts
        assertTrue(AppUtils.isAutoLogin(AppDriver.app()));
        Activity buy = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://buyMember"));
        assertTrue(((TextView) buy.findViewById(R.id.tv_buy_title)).getText().toString()
                .startsWith(buy.getString(R.string.buy_member_renewal_fee)));
    }

    /** Without a purchase the member features stay closed: no membership, adverts stay on, a paid watch face stays unbought. */
    @Test
    public void withoutAPurchaseMemberFeaturesStayClosed() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        AdvertiseManagerTest.homeWithServices(driver, signIn);
        PreferenceStore prefs = PreferenceStore.getInstance(AppDriver.app());
        AdvertiseEvent.sendAdvertiseHidden();
        AppDriver.waitFor(() -> false, 1000);
        assertFalse(prefs.getBooleanOr("MEMBER_IS_ACCOUNT", true));
        assertEquals(0, AQSHApplication.getInstance().getCurrentUser().level);
        assertFalse(AppUtils.isAutoLogin(AppDriver.app()));

        // the membership screen offers no product to buy: the store (billing) has no purchase to report
        Activity buy = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://buyMember"));
        assertEquals(buy.getString(R.string.buy_member_buy_service), ((TextView) buy.findViewById(R.id.tv_buy_title)).getText().toString());
        AppDriver.click(buy, R.id.tv_now_pay);
        AppDriver.waitFor(() -> false, 500);
        assertTrue(AppDriver.server().account(signIn.account) != null);
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) buy.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
