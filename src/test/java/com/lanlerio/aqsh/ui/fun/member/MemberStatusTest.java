/*
 * Checks that membership state follows the server. After sign-in, with the home screen and its
 * background services up, the account is not a member: the stored flag is false, the level is 0,
 * isAutoLogin is false, and the offer screen shows the buy title with no products. Once the server
 * holds a purchase, an advertise-hidden event starts a refresh that sets the flag, level and end
 * time on the current user and switches the buy screen to its renewal title. Services are stopped
 * after the test so background work does not run into the next one.
 */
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

    /**
     * J4: without a purchase the account is no member (adverts stay on, the membership screen offers
     * the service and the store has no product to sell); the background refresh then takes the
     * membership the server has for the account.
     */
    @Test
    public void refreshTakesTheServersMembership() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        AdvertiseManagerTest.homeWithServices(driver, signIn);
        PreferenceStore prefs = PreferenceStore.getInstance(AppDriver.app());
        // The default passed is true, so false here shows the stored value is false and not merely
        // absent.
        assertFalse(prefs.getBooleanOr("MEMBER_IS_ACCOUNT", true));
        assertEquals(0, AQSHApplication.getInstance().getCurrentUser().level);
        assertFalse(AppUtils.isAutoLogin(AppDriver.app()));
        Activity offer = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://buyMember"));
        assertEquals(offer.getString(R.string.buy_member_buy_service), ((TextView) offer.findViewById(R.id.tv_buy_title)).getText().toString());
        // No price catalog is seeded in this test, so the offer lists no products.
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) offer.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        AppDriver.server().setPurchase(signIn.account, 1, "2099-01-01 00:00:00");
        // Posting this event is what starts the refresh here; without it the purchase set on the
        // server is never read.
        AdvertiseEvent.sendAdvertiseHidden();
        // The default is false, so only a stored true ends the wait.
        assertTrue(AppDriver.waitFor(() -> prefs.getBooleanOr("MEMBER_IS_ACCOUNT", false), 15000));
        assertEquals(1, AQSHApplication.getInstance().getCurrentUser().level);
        assertEquals("2099-01-01 00:00:00", AQSHApplication.getInstance().getCurrentUser().end_time);
        // a member gets no adverts
        assertTrue(AppUtils.isAutoLogin(AppDriver.app()));
        Activity buy = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://buyMember"));
        // startsWith is used because the title continues after the renewal text.
        assertTrue(((TextView) buy.findViewById(R.id.tv_buy_title)).getText().toString()
                .startsWith(buy.getString(R.string.buy_member_renewal_fee)));
    }
}
