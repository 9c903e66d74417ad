package com.lanlerio.aqsh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.dao.UserDao;
import com.lanlerio.aqsh.ui.fun.authority.author.AuthorDeviceInfoActivity;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.server.WatchServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void loginSavesUserAndDeviceAndOpensHome() {
        AppDriver.SignIn signIn = driver.signIn();
        AQSHApplication app = (AQSHApplication) AppDriver.app();
        assertEquals("com.lanlerio.aqsh.main.aqshhome.HomeActivity", signIn.home.getComponent().getClassName());
        assertEquals(signIn.account, app.getCurrentUser().loginname);
        assertEquals(signIn.did, app.getCurrentDevice().did);
        assertEquals("g36", app.getCurrentDevice().model);
        assertNotNull(app.getSessionId());
        long userId = new UserDao().findByLoginName(signIn.account).userId;
        assertEquals(signIn.did, new DeviceDao().listByUserId(userId).get(0).did);
        assertEquals(signIn.account, PreferenceStore.getInstance(app).getString("AUTO_LOGIN_ACCOUNT"));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        Activity login = driver.start(LoginActivity.class);
        AppDriver.click(login, R.id.cb_use_protocol);
        AppDriver.click(login, R.id.login_btn_login);
        EditText account = login.findViewById(R.id.login_et_account);
        assertEquals(login.getString(R.string.phone_or_email), String.valueOf(account.getError()));

        AppDriver.type(login, R.id.login_et_account, "parent");
        AppDriver.click(login, R.id.login_btn_login);
        assertNull(account.getError());
        EditText password = login.findViewById(R.id.login_et_password);
        assertEquals(login.getString(R.string.password_format_error), String.valueOf(password.getError()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        AppDriver.server().addAccount("refused1", "right99");
        Activity login = driver.start(LoginActivity.class);
        AppDriver.click(login, R.id.cb_use_protocol);
        AppDriver.type(login, R.id.login_et_account, "refused1");
        AppDriver.type(login, R.id.login_et_password, "wrong99");
        AppDriver.click(login, R.id.login_btn_login);
        assertTrue(AppDriver.waitFor(() -> "wrong account or password".equals(AppDriver.shownText()), 15000));
        assertFalse(login.isFinishing());
        assertEquals("", PreferenceStore.getInstance(login).getString("AUTO_LOGIN_ACCOUNT"));
    }

    @Test
    public void theServersNoticeShowsOnceAndStillLeadsOnAfterTheScreenTurns() {
        driver.signIn();
        AppDriver.server().putCatalog("Notice", Map.of("notice", "Servers down at 2am"));
        try {
            Activity login = driver.start(LoginActivity.class);
            assertTrue(AppDriver.waitFor(() -> "Servers down at 2am\nOK".equals(AppDriver.shownText()), 15000));
            Dialog first = ShadowDialog.getLatestDialog();
            login.recreate();
            assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != first
                    && "Servers down at 2am\nOK".equals(AppDriver.shownText()), 15000));
        } finally {
            AppDriver.server().clearCatalog("Notice");
        }
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.submit) != null).count());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals("HomeActivity", driver.awaitNext(15000).getClass().getSimpleName());
    }

    @Test
    public void savedAccountLogsInByItselfOnceTheServersNoticeIsRead() {
        AppDriver.SignIn signIn = driver.signIn();
        AppDriver.server().putCatalog("Notice", Map.of("notice", "Servers down at 2am"));
        Activity login;
        try {
            login = driver.start(LoginActivity.class);
            assertTrue(AppDriver.waitFor(() -> "Servers down at 2am\nOK".equals(AppDriver.shownText()), 15000));
        } finally {
            AppDriver.server().clearCatalog("Notice");
        }
        assertEquals(signIn.account, ((TextView) login.findViewById(R.id.login_et_account)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Activity home = driver.awaitNext(15000);
        assertEquals("HomeActivity", home.getClass().getSimpleName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void serverAndLanguageArePickedFromTheirWheels() {
        Activity login = driver.start(LoginActivity.class);
        TextView server = login.findViewById(R.id.act_login_tv_server);
        assertEquals(login.getString(R.string.server_asiaoceania), server.getText().toString());

        AppDriver.click(login, R.id.act_login_tv_server);
        pickRow(1, R.id.pop_login_choose_server_wv_server, R.id.pop_login_choose_server_tv_confirm);
        assertEquals(login.getString(R.string.server_northamerica), server.getText().toString());
        assertEquals("2", PreferenceStore.getInstance(login).getString("ADGROUP"));

        AppDriver.click(login, R.id.act_login_tv_language);
        pickRow(1, R.id.pop_login_choose_language_wv_server, R.id.pop_login_choose_language_tv_confirm);
        assertEquals("中文简体", ((TextView) login.findViewById(R.id.act_login_tv_language)).getText().toString());
        assertEquals("zh_CN", AppSettings.getInstance().getLanguage());

        AppDriver.click(login, R.id.act_login_tv_language);
        pickRow(-1, R.id.pop_login_choose_language_wv_server, R.id.pop_login_choose_language_tv_confirm);
        assertEquals("English", ((TextView) login.findViewById(R.id.act_login_tv_language)).getText().toString());
        assertEquals("en", AppSettings.getInstance().getLanguage());
    }

    @Test
    public void accountWaitingForTheAdministratorIsShownItsRequests() {
        WatchServer server = AppDriver.server();
        AppDriver.SignIn admin = driver.signIn();
        server.addAccount("waiting1", "secret7");
        server.bindWatch("waiting1", admin.imei, "Kid", "Mum");
        Activity login = driver.start(new Intent(AppDriver.app(), LoginActivity.class).putExtra("KEY_AUTO_LOGIN_STOP", true));
        AppDriver.type(login, R.id.login_et_account, "waiting1");
        AppDriver.type(login, R.id.login_et_password, "secret7");
        AppDriver.click(login, R.id.login_btn_login);
        Activity requests = driver.awaitNext(15000);
        assertTrue(requests instanceof AuthorDeviceInfoActivity);
        assertFalse(login.isFinishing());
        assertEquals("waiting1", PreferenceStore.getInstance(login).getString("AUTO_LOGIN_ACCOUNT"));
    }

    /** Taps the row that many rows below (above, if negative) the middle of the wheel in the popup shown, then confirm. */
    private static void pickRow(int rows, int wheelId, int confirmId) {
        PopupWindow popup = Shadows.shadowOf(AppDriver.app()).getLatestPopupWindow();
        View wheel = popup.getContentView().findViewById(wheelId);
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 7f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        popup.getContentView().findViewById(confirmId).performClick();
        AppDriver.idle();
        assertFalse(popup.isShowing());
    }
}
