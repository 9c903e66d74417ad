/*
 * Helpers that reach the home screen and its parts under Robolectric. Robolectric records every
 * activity start as a queued intent, and nextScreen drains that queue to find the next real
 * screen, which the caller then starts with AppDriver. home, meEntry and the tests use it that
 * way. Because nextScreen consumes intents, each call sees only screens asked for after the
 * intents it has already taken. tab, confirm and row work on views directly and call
 * AppDriver.idle, or lay views out, so that state is visible at once.
 */
package com.lanlerio.aqsh.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.lanlerio.common.tabLayout.CommonTabLayout;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

/** The home screen as the tests of the main screen reach it: after login, its tabs and lists. */
public final class HomeScreens {
    /**
     * Private, so the class has only static helpers.
     */
    private HomeScreens() {
    }

    /**
     * Signs in with a watch of the model (and config) and starts the home screen the login opened;
     * when home hands over to the elder home, that one is started and returned.
     */
    public static Activity home(AppDriver driver, String model, String config) {
        AppDriver.SignIn signIn = driver.signIn(model, config);
        Activity home = driver.start(signIn.home);
        // The condition is always false, so this always waits the full 300 ms. That gives home
        // time to run and possibly finish itself.
        AppDriver.waitFor(() -> false, 300);
        if (home.isFinishing()) {
            // The elder home's intent is already queued when home finishes, so no wait is needed
            // here.
            home = driver.start(nextScreen(0));
            AppDriver.waitFor(() -> false, 300);
        }
        return home;
    }

    /**
     * The next screen the app asked to start (waiting up to ms), skipping intents that name no
     * screen (the system's permission requests); null when none.
     */
    public static Intent nextScreen(long ms) {
        // A one-element array lets the lambda hand back the intent, because locals captured by a
        // lambda must be effectively final.
        Intent[] found = new Intent[1];
        AppDriver.waitFor(() -> {
            Intent next;
            // The queue is drained until a match. Intents with no component are dropped for good,
            // and the first one with a component ends the check. With ms 0, an empty queue gives
            // null.
            while ((next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }, ms);
        return found[0];
    }

    /** Taps the tab at index of the bottom bar. */
    public static void tab(Activity home, int index) {
        CommonTabLayout tabs = home.findViewById(R.id.main_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        // idle runs the main looper's pending work so the chosen tab's content is shown before the
        // caller reads it.
        AppDriver.idle();
    }

    /** Taps the Me tab's entry at position and starts the screen it opens. */
    public static Activity meEntry(AppDriver driver, Activity home, int position) {
        tab(home, 1);
        RecyclerView list = home.findViewById(R.id.me_frag_recycler);
        row(list, position).findViewById(R.id.me_frag_item_root).performClick();
        Intent next = nextScreen(0);
        // Null when the tap asked for no screen.
        return next == null ? null : driver.start(next);
    }

    /** Taps the confirm button of the dialog fragment the activity shows last. */
    public static void confirm(Activity activity) {
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // The list is walked from the end, so the dialog fragment added most recently is
        // confirmed.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof DialogFragment) {
                ((DialogFragment) fragments.get(i)).getDialog().findViewById(R.id.btn_ok).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no dialog on " + activity);
    }

    /** The row view at position of a list, laid out. */
    public static View row(RecyclerView list, int position) {
        // Robolectric does not lay out on its own. Measuring 1080 px wide with unbounded height
        // lets the list create rows past one screen's height, so findViewHolderForAdapterPosition
        // can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // The message gives the adapter's item count to show whether the position was out of
            // range or the list was empty.
            throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
        }
        return holder.itemView;
    }
}
