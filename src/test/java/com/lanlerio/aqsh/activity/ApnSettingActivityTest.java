/*
 * Walks the APN setup screen, reached through its router address, through its steps. First the
 * watch's phone number is stored on the server. Then the query SMS is sent and the 16-character
 * code the watch replies with is entered. Finally an APN is picked and sent by SMS. The server's
 * Apn catalog maps that code to an APN named cmnet with empty user and password, so the list must
 * show that one row. Both tests check each SMS with assertSms, which reads the queue of started
 * activities for the composer intent.
 */
package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApnSettingActivityTest {

    /**
     * Clears the Apn catalog after each test so the entry put by one test cannot show in the list
     * of the next.
     */
    @After
    public void emptyTheCatalog() {
        AppDriver.server().clearCatalog("Apn");
    }

    @Test
    public void apnIsFoundByTheWatchCodeAndSentBySms() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        AppDriver.server().putCatalog("Apn", Map.of("cxm", "4600012345678901", "apnname", "cmnet", "username", "", "password", ""));
        Activity apn = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://apn/set"));
        // Waits until the screen's findDevicePhone load has finished, so the taps below act on a
        // loaded screen.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(apn, "findDevicePhone"), 15000));

        // the about page from the title bar
        AppDriver.click(apn, R.id.title_right_btn);
        // driver.next() takes the activity started by the title bar button; the APN screen stays
        // the one clicked afterwards.
        Activity about = driver.next();
        assertTrue(about instanceof ApnAbouActivity);
        assertTrue(ScreenHelp.texts(about.getWindow().getDecorView()).contains(about.getString(R.string.apn_about_desc)));

        // 1: the watch's number is asked for first
        AppDriver.click(apn, R.id.btn_ok);
        // Two dialogs are confirmed in turn: the first as it stands, the second after the number
        // is typed into its txt_msg field; both are found as the latest dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).setText("13800000000");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // The number counts as saved only when a DevicePhone record holding it appears on the
        // server for the signed-in watch's IMEI.
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "DevicePhone").stream()
                .anyMatch(p -> "13800000000".equals(p.get("phone"))), 15000));

        // 2: the query SMS, and the code the watch answers with (16 characters)
        AppDriver.click(apn, R.id.btn_ok);
        // The press of btn_ok that starts this step must open the SMS composer for the saved
        // number with the query text.
        assertSms("getcxm#");
        // Eight characters, short of the 16 the code must have, so the press below shows
        // tv_code_error instead of looking the code up.
        AppDriver.type(apn, R.id.et_query_code, "46000123");
        AppDriver.click(apn, R.id.btn_ok);
        assertTrue(apn.findViewById(R.id.tv_code_error).isShown());
        // The full 16-character code equals the catalog's cxm value, so the lookup returns the one
        // cmnet entry.
        AppDriver.type(apn, R.id.et_query_code, "4600012345678901");
        AppDriver.click(apn, R.id.btn_ok);

        // 3: the APN found for it, sent to the watch
        RecyclerView list = apn.findViewById(R.id.rv_apn);
        // The row must be laid out, not only counted by the adapter, before getChildAt(0) can
        // return its view.
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1 && ScreenHelp.laidOut(list, 1), 15000));
        list.getChildAt(0).findViewById(R.id.cb_choose_apn).performClick();
        AppDriver.click(apn, R.id.btn_ok);
        // The SMS carries the APN name, then the empty user and password from the catalog entry,
        // each followed by a comma, and ends in #.
        assertSms("apn,cmnet,,,#");
        assertTrue(apn.findViewById(R.id.v_apn_step4).isShown());
        // A last press on the final step closes the screen.
        AppDriver.click(apn, R.id.btn_ok);
        assertTrue(apn.isFinishing());
    }

    /** A custom APN, picked again after a listed one was chosen, is the one sent to the watch. */
    @Test
    public void theCustomApnPickedAgainIsSentBySms() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        AppDriver.server().putCatalog("Apn", Map.of("cxm", "4600012345678901", "apnname", "cmnet", "username", "", "password", ""));
        Activity apn = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://apn/set"));
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(apn, "findDevicePhone"), 15000));
        // Here the number is entered by tapping the shown number field, which opens the input
        // dialog at once, unlike the two dialogs of the first test.
        AppDriver.click(apn, R.id.tv_device_phone);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).setText("13800000000");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(AppDriver.waitFor(() -> AppDriver.server().records(signIn.imei, "DevicePhone").stream()
                .anyMatch(p -> "13800000000".equals(p.get("phone"))), 15000));
        AppDriver.click(apn, R.id.btn_ok);
        assertSms("getcxm#");
        AppDriver.type(apn, R.id.et_query_code, "4600012345678901");
        AppDriver.click(apn, R.id.btn_ok);
        RecyclerView list = apn.findViewById(R.id.rv_apn);
        assertTrue(AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1 && ScreenHelp.laidOut(list, 1), 15000));

        // a custom APN, then the listed one, then the custom one again
        AppDriver.click(apn, R.id.ll_new_apn);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_apn_name)).setText("myapn");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_apn_usename)).setText("u");
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_apn_pwd)).setText("p");
        // Confirming the dialog adds the custom APN; idle() lets the screen settle before the
        // listed row is chosen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        AppDriver.idle();
        list.getChildAt(0).findViewById(R.id.cb_choose_apn).performClick();
        // Choosing the listed row and then cb_new_apn again must leave the custom APN selected, so
        // the SMS carries myapn with user u and password p.
        AppDriver.click(apn, R.id.cb_new_apn);
        AppDriver.click(apn, R.id.btn_ok);
        assertSms("apn,myapn,u,p,#");
        assertTrue(apn.findViewById(R.id.v_apn_step4).isShown());
    }

    /** The SMS composer was opened for the watch's number with that text. */
    private static void assertSms(String text) {
        // Started activities are read in order and skipped until one with ACTION_SENDTO appears;
        // if none is left, sms ends null and the test fails with a NullPointerException on the
        // next line.
        Intent sms = shadowOf(AppDriver.app()).getNextStartedActivity();
        while (sms != null && !Intent.ACTION_SENDTO.equals(sms.getAction())) {
            sms = shadowOf(AppDriver.app()).getNextStartedActivity();
        }
        // The address must be the number saved in the first step of each test.
        assertEquals("smsto:13800000000", String.valueOf(sms.getData()));
        assertEquals(text, sms.getStringExtra("sms_body"));
    }
}
