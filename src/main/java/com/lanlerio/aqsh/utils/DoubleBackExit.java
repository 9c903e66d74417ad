/*
 * Keeps the time of the last unmatched press in a static field shared by every caller. It finishes
 * the given activity when the next press comes less than two seconds later.
 */
package com.lanlerio.aqsh.utils;

import android.app.Activity;
import android.widget.Toast;

/**
 * Back on the home screen: the first press shows a hint, a second press within two seconds
 * closes the screen.
 */
public class DoubleBackExit {

    private static final long INTERVAL_MILLIS = 2000L;
    private static long lastPressTime;

    public static void handleBackPress(Activity activity) {
        long now = System.currentTimeMillis();
        if (now - lastPressTime < INTERVAL_MILLIS) {
            // The reset means a third quick press starts over with the hint instead of counting as
            // a second press.
            lastPressTime = 0;
            activity.finish();
        } else {
            lastPressTime = now;
            Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
    }
}
