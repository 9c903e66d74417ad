// Small replacement for ActiveAndroid (not served by any registry): the library's log, on only when
// ActiveAndroid.initialize(.., true) asked for it.
package com.activeandroid.util;

public final class Log {

    private static final String TAG = "ActiveAndroid";

    private static boolean sEnabled = false;

    private Log() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static int i(String msg) {
        return sEnabled ? android.util.Log.i(TAG, msg) : 0;
    }

    public static int e(String msg, Throwable tr) {
        return sEnabled ? android.util.Log.e(TAG, msg, tr) : 0;
    }
}
