/*
 * Walks Me › Watch list from a g36 home screen. Edit mode renames the first watch, and the name is
 * checked both on screen and in the server's device string. A further title-button press leads to
 * remove mode, where unbinding the only watch and confirming clears the server string and opens
 * the bind page. ApiClient is called directly and blocked on for its first result, so server state
 * is read apart from the screen.
 */
package com.lanlerio.aqsh.ui.fun.devicelist.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.aqsh.ui.fun.deviceinfo.bind.BindDeviceActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.api.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /** B9: Me › Watch list renames the watch and, in remove mode, unbinds it on the server; with none left the bind page opens. */
    @Test
    public void renamesAndUnbindsTheWatch() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g36", null);
        Activity list = HomeScreens.meEntry(driver, home, 2);
        assertTrue(list instanceof DeviceListActivity);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals("Kid", ((TextView) HomeScreens.row(rows, 0).findViewById(R.id.tv_nickname)).getText().toString());

        AppDriver.click(list, R.id.ll_edit_nickname);
        ((EditText) HomeScreens.row(rows, 0).findViewById(R.id.nickname)).setText("Tommy");
        AppDriver.click(list, R.id.title_right_btn);
        AppDriver.waitFor(() -> "Tommy".equals(((TextView) HomeScreens.row(rows, 0).findViewById(R.id.tv_nickname)).getText().toString()), 15000);
        User user = AQSHApplication.getInstance().getCurrentUser();
        String did = AQSHApplication.getInstance().getCurrentDevice().did;
        // didstr joins the device id and nickname with '-', so one watch renamed Tommy gives did
        // followed by -Tommy.
        assertEquals(did + "-Tommy", ApiClient.getDeviceListByUser(user.userId, user.loginname).toBlocking().first().didstr);

        // A second press of the title button puts the rows in remove mode, where the row's
        // function text reads unbind.
        AppDriver.click(list, R.id.title_right_btn);
        TextView unbind = HomeScreens.row(rows, 0).findViewById(R.id.function);
        assertEquals(list.getString(R.string.unbind), unbind.getText().toString());
        // 4.5 is the WCAG AA contrast ratio for normal-size text, applied here to the unbind
        // label.
        assertTrue(ScreenHelp.textContrast(unbind) >= 4.5);
        unbind.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
        Intent bind = HomeScreens.nextScreen(15000);

        assertEquals(BindDeviceActivity.class.getName(), bind.getComponent().getClassName());
        // The bind page opened after the last unbind is launched with PARAM2 set to true.
        assertTrue(bind.getBooleanExtra("PARAM2", false));
        // With its only watch unbound, the account's didstr on the server is empty.
        assertEquals("", ApiClient.getDeviceListByUser(user.userId, user.loginname).toBlocking().first().didstr);
    }
}
