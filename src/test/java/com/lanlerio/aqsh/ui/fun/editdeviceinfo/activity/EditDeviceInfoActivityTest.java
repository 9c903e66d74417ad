/*
 * Checks renaming a watch from its profile screen in two ways. The first test reaches the profile
 * through the home screen's watch list; the second opens it directly, with another watch's did as
 * the "param" extra. Each test opens the nickname prompt, types a new name and confirms, then
 * waits for the label to change. It then reads the device list back through ApiClient, where each
 * watch appears in didstr as its did, a dash and its nickname.
 */
package com.lanlerio.aqsh.ui.fun.editdeviceinfo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.main.HomeScreens;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.api.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class EditDeviceInfoActivityTest {

    /** B10: a watch of the watch list opens its profile, whose nickname is changed on the server. */
    @Test
    public void editsTheWatchNickname() {
        AppDriver driver = new AppDriver();
        Activity home = HomeScreens.home(driver, "g36", null);
        Activity list = HomeScreens.meEntry(driver, home, 2);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        HomeScreens.row(rows, 0).performClick();
        // The row click does not bring up the profile by itself; the driver starts it from the
        // intent HomeScreens.nextScreen returns.
        Activity edit = driver.start(HomeScreens.nextScreen(0));
        assertTrue(edit instanceof EditDeviceInfoActivity);
        // The result of this wait is not asserted; the next line turns a timeout into a failed
        // comparison that shows the actual text.
        AppDriver.waitFor(() -> "Kid".equals(((TextView) edit.findViewById(R.id.edit_device_info_act_tv_nick_name)).getText().toString()), 15000);
        assertEquals("Kid", ((TextView) edit.findViewById(R.id.edit_device_info_act_tv_nick_name)).getText().toString());

        AppDriver.click(edit, R.id.edit_device_info_act_ll_nick_name);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.txt_msg)).setText("Tommy");
        prompt.findViewById(R.id.btn_pos).performClick();
        AppDriver.waitFor(() -> "Tommy".equals(((TextView) edit.findViewById(R.id.edit_device_info_act_tv_nick_name)).getText().toString()), 15000);

        // The renamed watch is the current one here, so the current device held in the application
        // must carry the new name as well.
        assertEquals("Tommy", AQSHApplication.getInstance().getCurrentDevice().nickname);
        User user = AQSHApplication.getInstance().getCurrentUser();
        // toBlocking().first() blocks until the first device list arrives; endsWith holds only
        // while the renamed watch's entry closes didstr.
        assertTrue(ApiClient.getDeviceListByUser(user.userId, user.loginname).toBlocking().first().didstr.endsWith("-Tommy"));
    }

    /** A watch that is not the current one is renamed alone: the current watch keeps its name on the server. */
    @Test
    public void renamingAnotherWatchLeavesTheCurrentWatchName() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // The second IMEI is the signed-in one with its first two characters replaced by "87", so
        // it differs from the first but keeps its length.
        String second = "87" + signIn.imei.substring(2);
        // addWatch returns the did that opens the profile below and that is looked for in didstr.
        String secondDid = AppDriver.server().addWatch(second, "g36", null);
        AppDriver.server().bindWatch(signIn.account, second, "Ann", "Dad");
        // The account logs in again after the second watch is bound, with the login screen started
        // with KEY_AUTO_LOGIN_STOP set, and logIn enters the credentials.
        driver.logIn(driver.start(new Intent(AppDriver.app(), LoginActivity.class).putExtra("KEY_AUTO_LOGIN_STOP", true)),
                signIn.account, signIn.password);
        // The first watch stays current, so the profile opened below belongs to a watch that is
        // not the current one.
        assertEquals(signIn.did, AQSHApplication.getInstance().getCurrentDevice().did);

        Activity edit = driver.start(new Intent(AppDriver.app(), EditDeviceInfoActivity.class).putExtra("param", secondDid));
        TextView nickname = edit.findViewById(R.id.edit_device_info_act_tv_nick_name);
        assertTrue(AppDriver.waitFor(() -> "Ann".equals(nickname.getText().toString()), 15000));
        AppDriver.click(edit, R.id.edit_device_info_act_ll_nick_name);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.txt_msg)).setText("Tommy");
        prompt.findViewById(R.id.btn_pos).performClick();
        assertTrue(AppDriver.waitFor(() -> "Tommy".equals(nickname.getText().toString()), 15000));

        User user = AQSHApplication.getInstance().getCurrentUser();
        String didstr = ApiClient.getDeviceListByUser(user.userId, user.loginname).toBlocking().first().didstr;
        // didstr is also the assertion message, so a failure prints the whole list.
        assertTrue(didstr, didstr.contains(secondDid + "-Tommy"));
        // The current watch must still be "Kid"; renaming the current device instead of the one
        // shown would fail here.
        assertTrue(didstr, didstr.contains(signIn.did + "-Kid"));
    }
}
