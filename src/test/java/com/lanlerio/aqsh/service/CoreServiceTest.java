package com.lanlerio.aqsh.service;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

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

    @Test
    public void signingOutUnsubscribesTheTopicsOnTheBroker() {
        Broker.start();
        new AppDriver().signIn();
        String appTopic = "push/PUSH_KEY_PLACEHOLDER";
        int before = Broker.subscriptions(appTopic);
        AppHelper.initApp(AppDriver.app());
        Services.run();
        assertTrue(AppDriver.waitFor(() -> Broker.subscriptions(appTopic) > before, 15000));
        int unsubscribed = Broker.unsubscriptions(appTopic);

        // what Me › Log out sends
        NotifyReceiver.sendUnsubscribe(AppDriver.app());

        assertTrue(AppDriver.waitFor(() -> Broker.unsubscriptions(appTopic) > unsubscribed, 15000));
    }

    @Test
    public void whenTheNetworkComesBackItSubscribesAgain() {
        Broker.start();
        new AppDriver().signIn();
        String appTopic = "push/PUSH_KEY_PLACEHOLDER";
        int before = Broker.subscriptions(appTopic);
        AppHelper.initApp(AppDriver.app());
        Services.run();
        assertTrue(AppDriver.waitFor(() -> Broker.subscriptions(appTopic) > before, 15000));
        int subscribed = Broker.subscriptions(appTopic);

        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(AppDriver.waitFor(() -> Broker.subscriptions(appTopic) > subscribed, 15000));
    }
}
