/*
 * Static helpers the watch-function tests share, built on AppDriver's clock and waits,
 * Robolectric's shadows and the server's records. The list helpers advance the clock in 20 ms
 * frames until a layout pass has happened, since rows do not exist before one. The presenter check
 * reads a screen's Rx subscription by reflection, and the io-thread switch replaces RxJava's io
 * scheduler globally. The remaining helpers act on or read what a screen shows.
 */
package com.lanlerio.aqsh;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Scheduler;
import rx.Subscription;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/** What the watch-function tests do on screens beside clicks: touches, lists, popups, texts, sent commands. */
public final class ScreenHelp {
    private ScreenHelp() {
    }

    /** Lets the next frame lay the list out; true once it shows at least that many rows. */
    public static boolean laidOut(RecyclerView list, int rows) {
        // 20 ms is roughly one frame, enough for a pending layout pass to run.
        AppDriver.advance(20);
        return list.getChildCount() >= rows;
    }

    /**
     * The row view at position of a list, once the list has laid it out. A list whose data has just
     * changed (an answer posted back from an io thread, at any moment) has no rows until its next
     * layout pass: the frames run until it has.
     */
    public static View row(RecyclerView list, int position) {
        // A one-element array lets the lambda hand out the row it found.
        View[] row = new View[1];
        if (!AppDriver.waitFor(() -> {
            // Each try moves the clock one frame, so a layout requested by new data can take
            // place.
            AppDriver.advance(20);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            // findViewHolderForAdapterPosition stays null until that position has a laid-out
            // holder, so null keeps the wait going.
            return (row[0] = holder == null ? null : holder.itemView) != null;
        }, 15000)) {
            // The message gives both the position and the item count; for example, asking for row
            // 5 of a 3-item list shows why no row appeared.
            throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount() + " laid out");
        }
        return row[0];
    }

    /**
     * The work the screen's presenter (an activity's or a fragment's) registered under key is over:
     * a load the screen started when it opened has shown its answer.
     */
    public static boolean loaded(Object screen, String key) {
        try {
            // Fragments keep their presenter in BaseFragment's field action and activities in
            // BaseActivity's mAction; looking the field up on the base class reads it whatever
            // subclass the screen is.
            Field action = screen instanceof BaseFragment ? BaseFragment.class.getDeclaredField("action")
                    : BaseActivity.class.getDeclaredField("mAction");
            action.setAccessible(true);
            Subscription work = ((BaseAction<?>) action.get(screen)).getSubscription(key);
            // An unsubscribed subscription means the work has ended; no subscription under key
            // yet, or one still running, gives false.
            return work != null && work.isUnsubscribed();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * From now on RxJava's io work runs on one thread, in the order the app asks for it. A screen
     * that reads the list it kept and asks the server side by side, each answer replacing the list
     * (SafeZonePresenter2), then shows the kept list first and the server's after it, as on a
     * phone, where the network answers long after the local database (the stand-in answers on
     * loopback as fast as the database).
     */
    public static void oneIoThread() {
        // A daemon thread, so it never keeps the JVM alive once the tests end.
        ExecutorService io = Executors.newSingleThreadExecutor(work -> {
            Thread thread = new Thread(work, "one-io");
            thread.setDaemon(true);
            return thread;
        });
        Scheduler scheduler = Schedulers.from(io);
        // The hook is global and applies to every Schedulers.io() request made from now on,
        // whoever makes it.
        RxJavaHooks.setOnIOScheduler(ignored -> scheduler);
    }

    /** A finger put down on the view and lifted, at (x, y) of the view. */
    public static void touch(View view, float x, float y) {
        // Down and up share one timestamp and one point, so the gesture has no movement and reads
        // as a tap; idle then runs what the tap posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle();
    }

    public static void touch(View view) {
        // (1, 1) is just inside the view's top-left corner.
        touch(view, 1, 1);
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        // Reads Robolectric's record of the popup window shown most recently in the app.
        return shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView();
    }

    /** Whether the watch was sent a command whose text holds part (e.g. "com=D57&param1=3"). */
    public static boolean commandSent(String watch, String part) {
        // Matches a substring of each record's cmd field, so part can be any slice of the command
        // text.
        return AppDriver.server().records(watch, "Command").stream()
                .anyMatch(c -> String.valueOf(c.get("cmd")).contains(part));
    }

    /** How well a text view's words stand out from its solid background (1 to 21; 4.5 reads well), 0 when the background is see-through. */
    public static double textContrast(TextView view) {
        // Expects the background's current drawable to be a GradientDrawable with a color state
        // list, and takes that list's default color, not the one for the view's state.
        int background = ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
        // ColorUtils needs an opaque background to compare against, so any alpha below 0xFF
        // returns 0; black text on white, for example, gives 21.
        return Color.alpha(background) < 0xFF ? 0 : ColorUtils.calculateContrast(view.getCurrentTextColor(), background);
    }

    /** The texts of the shown text views under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The walk is depth-first in child order, so texts come out in the order of the view
        // hierarchy.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
