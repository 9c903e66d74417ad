/*
 * Checks that the app's background services pick up a second watch bound to the account on the
 * fake server after the app has started. The test initialises the app, runs its services, then
 * adds and binds the new watch. It sets that watch as the monitor target, as an authorization push
 * would. Finally it polls reloadDevices until a device with the new did and the bound nickname
 * appears.
 */
package com.lanlerio.aqsh.service;

import static org.junit.Assert.assertTrue;

import com.example.guardian.AppDriver;
import com.example.guardian.Services;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.AppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionServiceTest {
    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void authorizationResultRefreshesTheWatchListFromTheServer() {
        AppDriver.SignIn user = new AppDriver().signIn();
        AppHelper.initApp(AppDriver.app());
        Services.run();
        // a second watch is now bound to the account on the server
        String imei = "861234599" + user.imei.substring(9);
        String did = AppDriver.server().addWatch(imei, "g36", null);
        AppDriver.server().bindWatch(user.account, imei, "Amy", "Mum");

        // what the app does on an authorization push: the background worker reloads the list
        AQSHApplication.getInstance().setMonitorTarget(did);

        assertTrue(AppDriver.waitFor(() -> {
            for (Device device : AQSHApplication.getInstance().reloadDevices()) {
                if (did.equals(device.did) && "Amy".equals(device.nickname)) {
                    return true;
                }
            }
            return false;
        }, 15000));
    }
}
