/*
 * Implements Robolectric's TestEnvironmentLifecyclePlugin, whose onSetupApplicationState runs
 * before each test's Application is created, and resets the app's statics through small reflection
 * helpers. AppDriver's open-screen list is emptied first, so the idle() calls of the coming test
 * never touch screens from a torn-down environment. set, get and field reach fields by name, so a
 * renamed field fails here at test setup with IllegalStateException.
 */
package com.example.guardian;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.common.receiver.ChatReceiver;
import com.lanlerio.aqsh.ui.fun.authority.authorModel.AuthorityRequestManager;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.AppSettings;
import com.lanlerio.aqsh.utils.ads.AppAdController;
import com.lanlerio.jccall.jcutils.ForegroundService;
import com.lanlerio.im.utils.VideoConfig;
import com.lanlerio.jccall.jcutils.JcCallManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Collection;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Robolectric gives each test a new Application, but the classes, and so the app's static state,
 * outlive it. Before each test's Application is made, this drops what a new app process would not
 * have (registered in META-INF/services):
 * <ul>
 * <li>the buses, with the screens and presenters of earlier tests still listening (a stale home
 * would show the authorisation dialog on its stopped screen), and the activity stack;</li>
 * <li>the pushes kept to drop a repeat within 2 s, and the tap throttles holding the time of an
 * earlier test's tap (AppHelper.isRapidRepeat and AppUtils.isWithinThrottle drop a tap less than a
 * second after it: a dial, an answer);</li>
 * <li>singletons holding an earlier test's application, dialog or Juphoon engine (set up and
 * logged in for another user, with its call and its foreground service), and the flags of an
 * earlier test's call still going on (a call push would be dropped as a second call);</li>
 * <li>the RxJava timers still running for earlier tests' screens, and RxJava's timers held by a
 * call test (CallTests.holdTimers);</li>
 * <li>the push broker, with the connections earlier tests' push services made to it.</li>
 * </ul>
 * The screens the last test left open cannot be ended here (their test's environment is gone);
 * AppDriver destroys a screen once it finishes, as Android does.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AppDriver.forgetScreens();
        set(com.lanlerio.aqsh.event.EventBus.class, "instance", null);
        set(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        // Cleared in place, so any code still holding the stack or the lists sees them empty.
        AppAdController.getActivityStack().clear();
        ((Collection<?>) get(AppAdController.class, "notifyList")).clear();
        ((Collection<?>) get(ChatReceiver.class, "recentMessages")).clear();
        AppDriver.laterTap();
        set(AuthorityRequestManager.class, "instance", null);
        set(AppSettings.getInstance(), "prefs", null);
        AQSHApplication.featureEnabled = false;
        AQSHApplication.jfChecked = false;
        AQSHApplication.hasJfCache = false;
        // The call manager singleton itself is kept; only its client, call, media and push
        // references are dropped.
        JcCallManager calls = JcCallManager.getInstance();
        calls.client = null;
        calls.call = null;
        calls.mediaDevice = null;
        calls.mediaChannel = null;
        calls.push = null;
        ForegroundService.isRunning = false;
        // no call is going on or waiting to be answered
        VideoConfig.getInstance().setOnTalking(false, "");
        AppHelper.videoNotifyActive = false;
        // the RxJava timers of earlier tests' screens stop with their threads (a chat screen polls
        // the server every 5 s, a map every 20 s, a call screen closes 1.5 s after its call)
        Schedulers.shutdown();
        // start() brings the standard schedulers back after shutdown, so the next test can use
        // them.
        Schedulers.start();
        // Removes any hooks a test installed, such as ones that swap schedulers.
        RxJavaHooks.reset();
        // the push connections of earlier tests' services end with their broker; a test that
        // needs one starts its own
        Broker.stop();
    }

    /** Sets a field of an object, or a static field of a class. */
    static void set(Object owner, String name, Object value) {
        try {
            // A Class owner means a static field, set with a null receiver; any other owner has
            // the field set on that object.
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Class<?> type, String name) {
        try {
            // Reads static fields only, since the receiver is null.
            return field(type, name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // getDeclaredField looks at that class alone, not its superclasses, so a field an object
        // inherits is not found.
        Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        // Needed for private fields; without it set and get throw IllegalAccessException.
        field.setAccessible(true);
        return field;
    }
}
