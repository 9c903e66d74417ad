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
import com.lanlerio.aqsh.ui.fun.member.MemberRecorderActivity;
import com.lanlerio.aqsh.ui.fun.member.MemberUserTipDialog;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionChargeActivityTest {

    /** J3: the positioning service screen offers the service for the current watch, shows its terms and its records. */
    @Test
    public void offersTheServiceForTheWatch() {
        AppDriver driver = new AppDriver();
        driver.signIn();
        Activity charge = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://position_charge"));
        assertEquals("Kid", ((TextView) charge.findViewById(R.id.tv_devicename_position_charge)).getText().toString());
        assertTrue(charge.findViewById(R.id.tv_now_pay).isEnabled());
        assertEquals(View.GONE, charge.findViewById(R.id.tv_now_pay_showtip).getVisibility());
        driver.snap(charge, "position-charge");

        AppDriver.click(charge, R.id.tv_renewal_agreement);
        MemberUserTipDialog terms = (MemberUserTipDialog) ((FragmentActivity) charge).getSupportFragmentManager().getFragments().get(0);
        WebView page = (WebView) ((android.view.ViewGroup) terms.getView().findViewById(R.id.fl_container)).getChildAt(0);
        assertEquals("file:///android_asset/content/position_charge_XF.html", shadowOf(page).getLastLoadedUrl());
        terms.dismiss();

        AppDriver.click(charge, R.id.tv_right);
        Intent records = HomeScreens.nextScreen(15000);
        assertEquals(MemberRecorderActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(1, records.getIntExtra("PARAM", 0));
        Activity deviceRecords = driver.start(records);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(deviceRecords, "loadDeviceMemberRecord"), 15000));
        assertEquals(0, ((androidx.recyclerview.widget.RecyclerView) deviceRecords.findViewById(R.id.swipe_target)).getAdapter().getItemCount());
    }
}
