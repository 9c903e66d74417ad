/*
 * Runs ApiClient's calls end to end against a local WatchServer on loopback. Each test creates a
 * fresh account bound to a fresh watch, logs in, and checks the statuses the server returns
 * through the app's own request path. toBlocking().single() turns each call into a plain blocking
 * result. The last test drives real screens through AppDriver to see how the app reacts to a
 * rejected session.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.main.aqshhome.HomeActivity;
import com.lanlerio.securitysdk.response.FindDeviceSwitchResponse;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.UserLoginResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.WatchServer;

/** ApiClient against the watch server stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Shared by every test here, so each logIn() gets a new account and IMEI on the long-lived
     * server.
     */
    private static int accounts;

    /**
     * The watch id set by the latest logIn(), read by the assertions that follow it.
     */
    private String did;

    /** A new account administering a new watch on the stand-in, logged in through ApiClient. */
    private UserLoginResponse logIn() {
        WatchServer server = AppDriver.server();
        int n = ++accounts;
        server.addAccount("api" + n, "secret" + n);
        // n = 1 gives 869876543200010; the prefix differs from AppDriver's, so the two never
        // create the same watch.
        String imei = String.format("8698765432%04d0", n);
        did = server.addWatch(imei, "g36", null);
        server.bindWatch("api" + n, imei, "Kid", "Dad");
        // single() blocks until the reply arrives and fails unless exactly one value is emitted.
        return ApiClient.login("api" + n, "secret" + n, "YOUR_APP_ID", 396, "1.0.0", 1).toBlocking().single();
    }

    @Test
    public void loginGivesTheSessionTheNextRequestUses() {
        UserLoginResponse login = logIn();
        assertEquals(1, login.status);
        assertNotNull(login.sid);

        // An unknown token must be answered with 607; switching back to the real sid then shows
        // that the token, not the account, decided the outcome.
        ApiClient.setToken("unknown-session");
        assertEquals(607, ApiClient.getDeviceSwitch(null, did).toBlocking().single().status);
        ApiClient.setToken(login.sid);
        assertEquals(1, ApiClient.getDeviceSwitch(null, did).toBlocking().single().status);
    }

    @Test
    public void switchSetIsReadBackThroughItsFindEndpoint() {
        ApiClient.setToken(logIn().sid);

        // Two pairs are posted; the read-back expects one entry per pair, type 3 with status 1 and
        // the other with 0.
        assertEquals(1, ApiClient.postThreeStrings(null, did, "3-1,10-0,").toBlocking().single().status);

        FindDeviceSwitchResponse found = ApiClient.getDeviceSwitch(null, did).toBlocking().single();
        assertEquals(2, found.getData().size());
        for (FindDeviceSwitchResponse.DeviceSwitchInfo info : found.getData()) {
            assertEquals(did, info.getDid());
            assertEquals(info.getType() == 3 ? 1 : 0, info.getStatus());
        }
    }

    /**
     * A3: a session the server no longer knows (it answers 607) on a screen's request, the user
     * logged in (status 1) and no login screen up (appVisible false), takes the app back to login,
     * where logging in again goes home.
     */
    @Test
    public void expiredSessionTakesTheAppBackToLogin() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        Activity sms = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/smsSetting"));
        // Lets the screen finish its findSetting load under the valid session before the token is
        // swapped, so only the request from the click carries the expired one.
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(sms, "findSetting"), 15000));
        ApiClient.setToken("expired-session");
        AppDriver.type(sms, R.id.et_phone, "13800000005");
        AppDriver.click(sms, R.id.btn_ok);

        Activity login = driver.awaitNext(15000);
        assertTrue(login instanceof LoginActivity);
        // The extra keeps the saved account from logging in again by itself, which leaves the form
        // for logIn to fill.
        assertTrue(login.getIntent().getBooleanExtra("KEY_AUTO_LOGIN_STOP", false));
        assertTrue(sms.isFinishing());
        // Logging in again with the same account and password must lead to HomeActivity.
        assertEquals(HomeActivity.class.getName(), driver.logIn(login, in.account, in.password).getComponent().getClassName());
    }
}
