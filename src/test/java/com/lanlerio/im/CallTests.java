package com.lanlerio.im;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.juphoon.cloud.JCStandIn;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ads.AppAdController;
import com.tencent.iot.video.link.rtc.impl.TIoTStandIn;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import push.processor.PushProcessor;

import java.lang.reflect.Field;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.rongcloud.rtc.room.RongRTCStandIn;
import io.rong.imlib.RongIMClient;
import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/**
 * What the call tests share: the host made a phone that can call (Retrofit answers on the main
 * thread as on Android, sounds play, the call permissions granted) and the video-call stand-ins
 * forgotten; and a clock for the call timers, which the app runs on RxJava's computation scheduler.
 */
public final class CallTests {
    private static TestScheduler clock;

    private CallTests() {
    }

    /** Call first in each test, before signing in. */
    public static void phone() {
        System.setProperty("java.vm.name", "Dalvik");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        RongRTCStandIn.reset();
        JCStandIn.reset();
        TIoTStandIn.reset();
        RongIMClient.getInstance().disconnect();
        clock = null;
    }

    /**
     * A push from the watch server (a Notify in JSON) arrives: the app's push receiver hands it on.
     * As on a phone, only the screen in front is resumed then (the driver leaves the screens behind
     * it resumed, and each resumed screen would take the push as a repeat of the one before).
     */
    public static void push(String json) {
        Stack<Activity> stack = AppAdController.getActivityStack();
        Activity front = stack.isEmpty() ? null : stack.peek();
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (activity != front) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            }
        }
        new PushProcessor(AppDriver.app()).sendChatReceiver(json);
        AppDriver.idle();
    }

    /** The text of the last notice the app showed (BaseActivity.showShortToast shows a dialog), or null. */
    public static String notice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : text(dialog.getWindow().getDecorView());
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /**
     * Opens the dial screen at the route with notifications off, leaves it, and tells whether the
     * app then told the room check service to stop.
     */
    public static boolean roomCheckStoppedOnLeaving(AppDriver driver, String route) {
        shadowOf(AppDriver.app().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Routers.open(AppDriver.app(), route);
        driver.next().finish();
        AppDriver.idle();
        boolean sent = false;
        Intent started;
        while ((started = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            sent |= VideoRoomCheckService.ACTION_ROOM_STOP.equals(started.getAction());
        }
        return sent;
    }

    /** From now on the call timers (RxJava's computation scheduler) run only as {@link #runTimers} moves them. */
    public static void holdTimers() {
        clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
    }

    /**
     * Moves the call timers on a second at a time (up to seconds) until the condition holds; false if it never does.
     * The first wait lets the timers the app sets from io threads reach the clock.
     */
    public static boolean runTimers(BooleanSupplier condition, int seconds) {
        for (int i = 0; i <= seconds; i++) {
            if (AppDriver.waitFor(condition, i == 0 ? 500 : 20)) {
                return true;
            }
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
        }
        return AppDriver.waitFor(condition, 15000);
    }

    /**
     * The head count a RongCloud call screen reports to the server has been answered: while the
     * report is out, the screen drops a request to leave (VideoChatAction.intendToLeave).
     */
    public static boolean reported(Activity call) {
        try {
            Field action = BaseActivity.class.getDeclaredField("mAction");
            action.setAccessible(true);
            Object presenter = action.get(call);
            Field reporting = presenter.getClass().getDeclaredField("notifyRoomNumLock");
            reporting.setAccessible(true);
            return !reporting.getBoolean(presenter);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps hang-up on a RongCloud call screen until it finishes, as a user taps again: while the
     * screen reports the room's head count to the server, it drops a hang-up (intendToLeave).
     */
    public static boolean hangUp(Activity call, int button) {
        return AppDriver.waitFor(() -> {
            AppDriver.click(call, button);
            return call.isFinishing();
        }, 15000);
    }
}
