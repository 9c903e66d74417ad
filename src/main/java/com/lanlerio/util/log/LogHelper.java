/*
 * Static logging front end. Each logging method captures its caller's file, method and line from a
 * fresh stack trace and prefixes the message with "[method:line]". It then hands the line to
 * LogManager for the dispatcher and also prints it to Logcat when enabled is set. The caller
 * details sit in shared static fields, so recording must run before format, and format uses
 * whatever was stored last. invertChars is the reversible encoding FileLogWriter applies to file
 * lines.
 */
package com.lanlerio.util.log;

import android.util.Log;

public class LogHelper {

    /**
     * Gates only Logcat output; lines are passed to LogManager whether it is set or not.
     */
    private static boolean enabled;

    private static String tag;
    private static String methodName;
    private static int lineNumber;

    private static String format(String log) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[").append(methodName).append(":").append(lineNumber).append("]");
        buffer.append(log);
        return buffer.toString();
    }

    public static void debug(String msg) {
        recordCaller(new Throwable().getStackTrace());
        String str = format(msg);
        dispatch("DEBUG", str);
        if (!isEnabled()) {
            return;
        }
        Log.d(tag, str);
    }

    public static void error(String msg) {
        recordCaller(new Throwable().getStackTrace());
        String str = format(msg);
        dispatch("ERROR", str);
        if (!isEnabled()) {
            return;
        }
        Log.e(tag, str);
    }

    /**
     * Index 0 is the public method that built the trace, so index 1 is the code that called it,
     * and that frame becomes tag, methodName and lineNumber.
     */
    private static void recordCaller(StackTraceElement[] elements) {
        recordCallerAt(1, elements);
    }

    private static void recordCallerAt(int index, StackTraceElement[] elements) {
        tag = elements[index].getFileName();
        methodName = elements[index].getMethodName();
        lineNumber = elements[index].getLineNumber();
    }

    public static void info(String str) {
        recordCaller(new Throwable().getStackTrace());
        logInfo(str, true, false);
    }

    public static void log(String str) {
        recordCaller(new Throwable().getStackTrace());
        logInfo(str, true, false);
    }

    public static void log(String tag, String str) {
        recordCaller(new Throwable().getStackTrace());
        logInfo(tag + ": " + str, true, false);
    }

    /**
     * With record false, the caller details must already be set. info and both log overloads
     * record them first and pass false, so the frame stored is their caller rather than logInfo.
     */
    public static void logInfo(String str, boolean dispatch, boolean record) {
        if (record) {
            recordCaller(new Throwable().getStackTrace());
        }
        String content = format(str);
        if (dispatch) {
            dispatch("INFO", content);
        }
        if (!isEnabled()) {
            return;
        }
        Log.i(tag, content);
    }

    public static String invertChars(final String str) {
        final StringBuilder builder = new StringBuilder();
        char[] toCharArray;
        // Each char c becomes 65535 minus c; for example 'A' (65) becomes 65470. Applying the
        // method twice restores the text, which is how encoded file lines can be read back.
        for (int length = (toCharArray = str.toCharArray()).length, i = 0; i < length; ++i) {
            final char value = toCharArray[i];
            builder.append((char) (65535 - value));
        }
        return builder.toString();
    }

    public static boolean isEnabled() {
        return LogHelper.enabled;
    }

    public static void print(Object obj) {
        recordCaller(new Throwable().getStackTrace());
        String msg = obj == null ? "null" : obj.toString();
        String str = format(msg);
        dispatch("", str);
        if (!isEnabled()) {
            return;
        }
        // Priority 4 is Android's INFO level. The empty level passed to dispatch makes the
        // dispatched line start with a space.
        Log.println(4, tag, str);
    }

    public static void printKeyValue(String key, Object value) {
        // Index 3 reaches three frames above printKeyValue, two beyond its direct caller. printRaw
        // is then told not to record again, so that location is kept.
        recordCallerAt(3, new Throwable().getStackTrace());
        key = " " + key + ":  " + (value == null ? "null" : value.toString());
        printRaw(key, false);
    }

    public static void printException(final String s, final String str, final Throwable t) {
        recordCallerAt(1, new Throwable().getStackTrace());
        final String str2 = " " + s + ":  " + str + t.toString();
        printRaw(str2, false);
    }

    private static void printRaw(String msg, boolean record) {
        if (record) {
            recordCaller(new Throwable().getStackTrace());
        }
        String str = format(msg);
        dispatch("", str);
        if (!isEnabled()) {
            return;
        }
        Log.println(4, tag, str);
    }

    public static void setEnabled(boolean enabled) {
        LogHelper.enabled = enabled;
    }

    public static void warn(String msg) {
        recordCaller(new Throwable().getStackTrace());
        String str = format(msg);
        dispatch("WARNING", str);
        if (!isEnabled()) {
            return;
        }
        Log.w(tag, str);
    }

    public static void dispatch(String level, Object obj) {
        LogManager.getInstance().logIfNotClearing(level + " " + obj);
    }

}
