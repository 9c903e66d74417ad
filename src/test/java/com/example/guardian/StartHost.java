/*
 * Drives the app from launch to chat in one Robolectric run. It seeds the server first, then uses
 * AppDriver to start, wait for and snap each screen, Broker for the push broker, and Services to
 * run the background services that home starts. Each screen reached is passed to report(), which
 * prints its name and what driver.snap returned. next() turns a missing next activity into an
 * AssertionError naming the screen that opened nothing.
 */
package com.example.guardian;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.lanlerio.aqsh.ui.fun.welcome.WelcomeActivity;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.WatchServer;

/**
 * The app's start under Robolectric (run by {@link Start}, not a test: its name doesn't end in Test): the
 * Application from the manifest, then the launcher activity from its intent, then on as a user goes (welcome,
 * the guide's pages, login with an account registered on the server stand-in, home), saving a PNG of each
 * screen reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    /**
     * The account registered on the server before launch and typed on the login screen; logIn can
     * reach home only when both places hold the same values.
     */
    private static final String ACCOUNT = "parent";
    private static final String PASSWORD = "secret1";
    /**
     * The watch's code, used to add and bind it, to send a chat as it, and to read back the
     * commands the app sent to it.
     */
    private static final String WATCH = "867654321098760";

    @Test
    public void run() {
        // the push broker (Debian's mosquitto) on loopback, through which the server stand-in pushes
        Broker.start();
        // the user signed up and bound a watch before: the account and its watch on the server
        WatchServer server = AppDriver.server();
        server.addAccount(ACCOUNT, PASSWORD);
        server.addWatch(WATCH, "g36", null);
        server.bindWatch(ACCOUNT, WATCH, "Kid", "Dad");

        AppDriver driver = new AppDriver();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppDriver.app(), WelcomeActivity.class);
        // The intent names WelcomeActivity by class while carrying the launcher's action and
        // category, as a tap on the launcher icon would.
        Activity screen = driver.start(launcher);
        report(driver, screen, "");

        // first run: the guide, its pages swiped through, then its button
        screen = next(driver, screen);
        report(driver, screen, "");
        ViewPager pages = screen.findViewById(R.id.view_pager);
        // The pager opens on page 0, so the loop starts at page 1; each page gets a second of
        // clock time so that what the page change posts runs before the next one.
        for (int page = 1; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page);
            AppDriver.advance(1000);
        }
        report(driver, screen, "-last-page");
        AppDriver.click(screen, R.id.next);

        // The guide's button leads to the login screen, where the account, the password and the
        // checkbox are filled in before the snap.
        screen = next(driver, screen);
        AppDriver.type(screen, R.id.login_et_account, ACCOUNT);
        AppDriver.type(screen, R.id.login_et_password, PASSWORD);
        AppDriver.click(screen, R.id.cb_use_protocol);
        report(driver, screen, "");
        // logIn returns the intent for the next screen rather than opening it; if starting it
        // throws, the run prints which screen failed and why, then stops early.
        Intent home = driver.logIn(screen, ACCOUNT, PASSWORD);
        try {
            screen = driver.start(home);
        } catch (RuntimeException e) {
            System.out.println("START could not open " + home.getComponent().getShortClassName() + ": " + e);
            return;
        }
        // the background services home started (AppHelper.initApp): worker, push connection, keep-alive
        Services.run();
        // Home counts as connected once the broker has at least one subscriber on this topic; the
        // wait allows up to 15 seconds.
        AppDriver.waitFor(() -> Broker.subscriptions("push/PUSH_KEY_PLACEHOLDER") > 0, 15000);
        report(driver, screen, "");

        // home's tabs, each tapped in turn
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.main_tab_layout)).getChildAt(0);
        // The tab strip's first child holds the tab views; tab 0 is already shown, so tapping
        // starts at 1, and each tab's second child is read as the label appended to the file name.
        for (int tab = 1; tab < tabs.getChildCount(); tab++) {
            android.view.ViewGroup button = (android.view.ViewGroup) tabs.getChildAt(tab);
            button.performClick();
            // A condition that never holds makes waitFor just let half a second of work run before
            // the snap.
            AppDriver.waitFor(() -> false, 500);
            report(driver, screen, "-" + ((android.widget.TextView) button.getChildAt(1)).getText());
        }

        // the watch sends a chat message: pushed through the broker, it shows as a notification
        server.addChatFromWatch(WATCH, 1, 3, "Hello from the watch".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        android.app.NotificationManager notifications = (android.app.NotificationManager) AppDriver.app().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        AppDriver.waitFor(() -> notifications.getActiveNotifications().length > 0, 15000);
        for (android.service.notification.StatusBarNotification shown : notifications.getActiveNotifications()) {
            System.out.println("START notification: " + shown.getNotification().extras.getString(android.app.Notification.EXTRA_TEXT));
        }
        // the chat: a text message typed and sent
        Activity chat = driver.start(com.github.mzule.activityrouter.router.Routers.resolve(AppDriver.app(), "SecurityGuard://device/chat"));
        Services.run();
        AppDriver.click(chat, R.id.chat_cb_type);
        AppDriver.type(chat, R.id.chat_et_content, "Hello watch");
        AppDriver.click(chat, R.id.chat_btn_send);
        // The send counts as done once the server holds at least one Command record for the watch.
        AppDriver.waitFor(() -> !server.records(WATCH, "Command").isEmpty(), 15000);
        report(driver, chat, "");
        // Destroys the services, including the push service's broker connection, before the run
        // ends.
        Services.stopAll();
    }

    /**
     * Waits up to 15 seconds for the activity that the given screen opened; it is used only where
     * a screen must open, so getting none fails the run.
     */
    private static Activity next(AppDriver driver, Activity from) {
        Activity next = driver.awaitNext(15000);
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        return next;
    }

    /**
     * The name is the activity's simple name plus detail; an empty detail gives just the class
     * name, and "-last-page" is appended to it for the last guide page.
     */
    private static void report(AppDriver driver, Activity screen, String detail) {
        String name = screen.getClass().getSimpleName() + detail;
        System.out.println("START reached " + name + " -> " + driver.snap(screen, name));
    }
}
