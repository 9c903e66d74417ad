/*
 * Checks that an administrator can remove a family member. A second account is created, bound to
 * the administrator's watch as "Grandma" and agreed. The family page is then opened, the second
 * row's delete is confirmed, and the name must leave the page. The stored FamilyMemberEntry rows
 * are then deleted, so the reopened page can only show what the server returns.
 */
package com.lanlerio.aqsh.ui.fun.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.data.entity.FamilyMemberEntry;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class FamilyMemberActivityTest {
    @Test
    public void administratorRemovesAFamilyMember() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn admin = driver.signIn();
        WatchServer server = AppDriver.server();
        // Deriving the member's account from the administrator's keeps it distinct for each
        // signed-in account.
        String member = "grandma-of-" + admin.account;
        server.addAccount(member, "secret");
        server.bindWatch(member, admin.imei, "Kid", "Grandma");
        server.agreeBinding(member, admin.imei);

        Activity page = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://account/familyMember"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(page).contains("Grandma"), 15000));

        RecyclerView list = page.findViewById(R.id.swipe_target);
        // Row 1 is the member and row 0 the administrator, who stays, which is why the count below
        // is 1.
        ScreenHelp.row(list, 1).findViewById(R.id.tv_del_family).performClick();
        // Running the queued work first ensures the confirmation dialog exists before
        // getLatestDialog reads it.
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        assertTrue(AppDriver.waitFor(() -> !AppDriver.screenText(page).contains("Grandma"), 15000));
        assertEquals(1, list.getAdapter().getItemCount());
        // the server has dropped the binding: opened again without the stored list, the page lists
        // the administrator alone
        new Delete().from(FamilyMemberEntry.class).execute();
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://account/familyMember"));
        assertTrue(AppDriver.waitFor(() -> AppDriver.screenText(again).contains(admin.account), 15000));
        // This is checked only after the administrator's name appears, so the list has loaded when
        // the absence is judged.
        assertFalse(AppDriver.screenText(again).contains("Grandma"));
    }
}
