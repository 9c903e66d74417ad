/*
 * Follows Me › Personal info from the home screen and checks that renaming the account changes it
 * rather than adding one. Row 2 of the info list must show the current login name. Tapping that
 * row opens PersonalSettingActivity, prefilled with the same name. Submitting a new name must
 * finish that screen. Afterwards the fake server must hold the account under the new name only,
 * and the application's current user must carry that name.
 */
package com.lanlerio.aqsh.personInfo.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.personInfo.infoSetting.PersonalSettingActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    /** L1: Me › Personal info shows the account; its row edits it on the server. */
    @Test
    public void personalInfoRenamesTheAccount() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g36", null);
        // The name is read before any edit, so the later asserts can compare against the original
        // login name.
        String account = AQSHApplication.getInstance().getCurrentUser().loginname;
        Activity info = HomeScreens.meEntry(driver, home, 0);
        assertTrue(info instanceof PersonalInfoActivity);

        RecyclerView rows = info.findViewById(R.id.act_personal_recycler);
        assertEquals(account, ((TextView) HomeScreens.row(rows, 2).findViewById(R.id.item_personal_info_des)).getText().toString());
        HomeScreens.row(rows, 2).performClick();
        Activity edit = driver.next();
        assertTrue(edit instanceof PersonalSettingActivity);
        assertEquals(account, ((TextView) edit.findViewById(R.id.act_personal_setting_et_name)).getText().toString());

        AppDriver.type(edit, R.id.act_personal_setting_et_name, "kid.parent@example.com");
        AppDriver.click(edit, R.id.act_personal_setting_tv_submit);
        // The result of waitFor is not asserted here; the next line asserts isFinishing itself, so
        // a timeout still fails the test.
        AppDriver.waitFor(edit::isFinishing, 15000);

        assertTrue(edit.isFinishing());
        assertNotNull(AppDriver.server().account("kid.parent@example.com"));
        assertNull(AppDriver.server().account(account));
        assertEquals("kid.parent@example.com", AQSHApplication.getInstance().getCurrentUser().loginname);
    }
}
