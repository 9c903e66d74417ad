/*
 * Opens the purchase records screen twice. The first time is for a fresh account, which must show
 * an empty list after the "loadMemberRecorder" load. The second time follows a level-1 purchase
 * set on the server, and must show one row with its title, its price with the currency sign, the
 * Google pay type and a visible copy control. The first screen is finished before the second
 * opens, so the later checks read only the second screen's list.
 */
package com.lanlerio.aqsh.ui.fun.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemberRecorderActivityTest {

    /** J2: the purchase records list the account's purchase, with its price in its currency. */
    @Test
    public void recordsListThePurchase() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity none = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://memberRecorder"));
        RecyclerView empty = none.findViewById(R.id.swipe_target);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(none, "loadMemberRecorder"), 15000));
        assertEquals(0, empty.getAdapter().getItemCount());
        none.finish();

        // The purchase is set only after the first screen has loaded, which is why that screen saw
        // none.
        AppDriver.server().setPurchase(signIn.account, 1, "2099-01-01 00:00:00");
        Activity records = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://memberRecorder"));
        RecyclerView list = records.findViewById(R.id.swipe_target);
        // Waits on the item count instead of the load marker, because the row checks below need
        // the list filled.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1, 15000));
        View row = HomeScreens.row(list, 0);
        // The row title uses the 12-month level string, the same text the buy screen shows for its
        // yearly product.
        assertEquals(records.getString(R.string.member_level_1, 12), text(row, R.id.tv_member_title));
        assertEquals("$9.99", text(row, R.id.tv_price));
        assertEquals(records.getString(R.string.buy_member_pay_type, records.getString(R.string.buy_member_pay_google)), text(row, R.id.tv_pay_type));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_copy).getVisibility());
        driver.snap(records, "member-records");
    }

    /**
     * Reads one TextView inside a list row as a string.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
