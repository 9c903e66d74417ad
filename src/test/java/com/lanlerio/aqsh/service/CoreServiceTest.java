/*
 * Checks how the push service manages its topics on a local broker. Each test goes through
 * startSubscribed, which starts the broker, signs in, initialises the app, runs its services and
 * waits for the app topic's subscription count to rise. The tests then check that the user's own
 * topic is also subscribed, that the unsubscribe broadcast raises the app topic's unsubscribe
 * count, and that a connectivity broadcast causes another subscription.
 */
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
    private static final String APP_TOPIC = "push/PUSH_KEY_PLACEHOLDER";

    @After
    public void tearDown() {
        Services.stopAll();
    }

    @Test
    public void startedWithTheAppItSubscribesTheAppAndUserTopicsOnTheBroker() {
        AppDriver.SignIn user = startSubscribed();
        // The user topic is built with DeviceUtils.buildDeviceFingerprint from the same key as
        // APP_TOPIC plus the signed-in account, so it names this user's own topic.
        String userTopic = "push/" + DeviceUtils.buildDeviceFingerprint(AppDriver.app(), "PUSH_KEY_PLACEHOLDER", user.account);
        assertTrue(Broker.subscriptions(userTopic) > 0);
    }

    @Test
    public void signingOutUnsubscribesTheTopicsOnTheBroker() {
        startSubscribed();
        // Broker counts add up over the broker's life, so each test compares against a value taken
        // just before its action rather than against zero.
        int unsubscribed = Broker.unsubscriptions(APP_TOPIC);

        // what Me › Log out sends
        NotifyReceiver.sendUnsubscribe(AppDriver.app());

        assertTrue(AppDriver.waitFor(() -> Broker.unsubscriptions(APP_TOPIC) > unsubscribed, 15000));
    }

    @Test
    public void whenTheNetworkComesBackItSubscribesAgain() {
        startSubscribed();
        int subscribed = Broker.subscriptions(APP_TOPIC);

        AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(AppDriver.waitFor(() -> Broker.subscriptions(APP_TOPIC) > subscribed, 15000));
    }

    /** A signed-in app starts its push service, which subscribes the app's topic on a new broker. */
    private static AppDriver.SignIn startSubscribed() {
        Broker.start();
        AppDriver.SignIn user = new AppDriver().signIn();
        int before = Broker.subscriptions(APP_TOPIC);
        AppHelper.initApp(AppDriver.app());
        Services.run();
        assertTrue(AppDriver.waitFor(() -> Broker.subscriptions(APP_TOPIC) > before, 15000));
        return user;
    }
}
