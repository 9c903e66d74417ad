/*
 * Robolectric check of the Me tab: its list must hold exactly seven entries, each with a label.
 * Each entry is clicked in turn: six must start their own activity, in list order, and the fourth,
 * watch info, must show DeviceQrCodeFragment on the home activity instead.
 */
package com.lanlerio.aqsh.main.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.personInfo.info.PersonalInfoActivity;
import com.lanlerio.aqsh.ui.fun.about.AboutActivity;
import com.lanlerio.aqsh.ui.fun.cancellationaccount.CancellationAccountActivity;
import com.lanlerio.aqsh.ui.fun.dateSet.AppDateSetActivity;
import com.lanlerio.aqsh.ui.fun.deviceinfo.fragment.DeviceQrCodeFragment;
import com.lanlerio.aqsh.ui.fun.devicelist.view.DeviceListActivity;
import com.lanlerio.aqsh.ui.fun.modifypwd.view.ModifyPasswordActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /** B7: the Me tab lists the account's entries; each opens its screen (watch info as a dialog). */
    @Test
    public void meEntriesOpenTheirScreens() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g36", null);
        HomeScreens.tab(home, 1);
        RecyclerView list = home.findViewById(R.id.me_frag_recycler);
        // Order matches the list rows; null marks the entry that shows a dialog fragment in place
        // of a new activity.
        Class<?>[] screens = {PersonalInfoActivity.class, ModifyPasswordActivity.class, DeviceListActivity.class, null,
                AppDateSetActivity.class, CancellationAccountActivity.class, AboutActivity.class};
        // The list length must equal the array, so adding or removing an entry fails here before
        // the clicks.
        assertEquals(screens.length, list.getAdapter().getItemCount());

        for (int i = 0; i < screens.length; i++) {
            assertTrue(((TextView) HomeScreens.row(list, i).findViewById(R.id.me_frag_tv_label)).getText().length() > 0);
            // The click goes to the row's root view, which handles the tap, rather than to the row
            // itself.
            HomeScreens.row(list, i).findViewById(R.id.me_frag_item_root).performClick();
            // Lets the click's work finish before checking for the fragment or the next screen.
            AppDriver.idle();
            if (screens[i] == null) {
                assertTrue(((FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                        .anyMatch(f -> f instanceof DeviceQrCodeFragment));
            } else {
                assertEquals(screens[i].getName(), HomeScreens.nextScreen(15000).getComponent().getClassName());
            }
        }
    }
}
