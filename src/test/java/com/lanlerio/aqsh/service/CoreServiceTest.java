package com.lanlerio.aqsh.service;

import static org.junit.Assert.assertTrue;

import com.example.guardian.AppDriver;
import com.example.guardian.Broker;
import com.example.guardian.Services;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void startedWithTheAppItSubscribesTheAppAndUserTopicsOnTheBroker() {
        Broker.start();
        AppDriver.SignIn user = new AppDriver().signIn();
        String appTopic = "push/PUSH_KEY_PLACEHOLDER";
        String userTopic = "push/" + DeviceUtils.buildDeviceFingerprint(AppDriver.app(), "PUSH_KEY_PLACEHOLDER", user.account);
        int before = Broker.subscriptions(appTopic);

        AppHelper.initApp(AppDriver.app());
        Services.run();

        assertTrue(AppDriver.waitFor(() -> Broker.subscriptions(appTopic) > before, 15000));
        assertTrue(Broker.subscriptions(userTopic) > 0);
    }
}
