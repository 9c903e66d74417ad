/*
 * Plays two accounts on one test server. A second guardian asks to bind the administrator's watch
 * and sees the request pending, then the administrator approves it from the authorisation list.
 * logIn switches the signed-in account through a fresh login screen, and dialog finds the
 * DialogFragment a screen shows so the test can press its buttons. The steps must keep this order,
 * because each one reads what the previous login made current.
 */
package com.lanlerio.aqsh.ui.fun.authority.author;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthorDeviceInfoActivityTest {

    private final AppDriver driver = new AppDriver();

    /** Logs in on the login screen a logout leaves (no auto login of the previous account). */
    private void logIn(String account, String password) {
        // Earlier started-activity records are dropped first, so later reads of the next started
        // screen see only what this login starts.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        Intent login = new Intent(AppDriver.app(), LoginActivity.class).putExtra("KEY_AUTO_LOGIN_STOP", true);
        driver.logIn(driver.start(login), account, password);
    }

    private static DialogFragment dialog(Activity activity) {
        // Returns the first DialogFragment among the activity's support fragments in list order,
        // or null when none is added. Nested child fragments are not searched.
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void aSecondGuardianWaitsUntilTheAdministratorApproves() {
        AppDriver.SignIn admin = driver.signIn();
        AppDriver.server().addAccount("authorgrandma", "secret1");
        logIn("authorgrandma", "secret1");
        Activity bind = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/bind"));
        // The administrator's watch is named by its imei, typed as the registration code. The
        // nickname Lily is what the approved guardian later sees for the device.
        AppDriver.type(bind, R.id.et_reg_code, admin.imei);
        AppDriver.type(bind, R.id.et_nickname, "Lily");
        AppDriver.click(bind, R.id.btn_ok);
        // A fragment can be added before its view exists, so the test also waits for getView
        // before reading its buttons.
        assertTrue(AppDriver.waitFor(() -> dialog(bind) != null && dialog(bind).getView() != null, 15000));
        // "Waiting for approval": with no watch yet, OK leads to the authorisation page
        dialog(bind).getView().findViewById(R.id.btn_ok).performClick();
        Activity waiting = driver.next();
        assertTrue(waiting instanceof AuthorDeviceInfoActivity);
        ListView waitList = waiting.findViewById(R.id.author_wait_list);
        // The requester's side lists exactly one pending request.
        assertTrue(AppDriver.waitFor(() -> waitList.getCount() == 1, 15000));

        logIn(admin.account, admin.password);
        Activity author = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://author/device"));
        ListView applyList = author.findViewById(R.id.author_apply_list);
        assertTrue(AppDriver.waitFor(() -> applyList.getCount() == 1, 15000));
        // performItemClick needs a row view, so one is built from the adapter for position 0, with
        // id 0.
        applyList.performItemClick(applyList.getAdapter().getView(0, null, applyList), 0, 0);
        AppDriver.idle();
        dialog(author).getView().findViewById(R.id.btn_allow).performClick();
        // Approval removes the request, which leaves the apply list empty.
        assertTrue(AppDriver.waitFor(() -> applyList.getCount() == 0, 15000));

        // approved: her next login brings the watch
        logIn("authorgrandma", "secret1");
        // The current device's nickname comes from the binding request, which shows the watch is
        // now bound to her account.
        assertEquals("Lily", AQSHApplication.getInstance().getCurrentDevice().nickname);
    }
}
