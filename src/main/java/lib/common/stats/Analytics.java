/*
 * Turns statistics events into log lines. Every event method ends in onEvent, which writes "stats
 * event: " plus the name at info level, while reportError writes at error level. The Context
 * parameters are accepted but never used.
 */
package lib.common.stats;

import android.content.Context;

import com.lanlerio.util.log.LogHelper;

/**
 * Usage statistics: each event (ad requests, shows and clicks, push clicks, starts, remote
 * commands...) is written to the app's log through LogHelper, tagged "stats". No analytics
 * service is called.
 */
public class Analytics {

    public static void onEvent(Context context, String event) {
        LogHelper.info("stats event: " + event);
    }

    /**
     * The position is the ad slot the event belongs to.
     */
    public static void logPositionEvent(Context context, String event, int position) {
        // For example, event "ad_show" at position 2 logs "stats event: ad_show, position: 2".
        LogHelper.info("stats event: " + event + ", position: " + position);
    }

    /**
     * logEvent, trackEvent and record(Context, String) are plain aliases of onEvent and produce
     * identical output.
     */
    public static void logEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void trackEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void record(Context context, String event) {
        onEvent(context, event);
    }

    public static void reportError(Context context, String error) {
        LogHelper.error("stats error: " + error);
    }

    /**
     * Profile mode sent to the watch.
     */
    public static void init(Context context) {
        // Only logs the fixed event name and sets nothing up, so repeated calls just log again.
        onEvent(context, "profile_mode");
    }

    /**
     * Work mode sent to the watch.
     */
    public static void track(Context context) {
        onEvent(context, "work_mode");
    }

    /**
     * SOS numbers saved.
     */
    public static void record(Context context) {
        // Overloads record(Context, String), and always logs "sos_number".
        onEvent(context, "sos_number");
    }

    public static void logFactoryDefault(Context context) {
        onEvent(context, "factory_default");
    }

    public static void logRemoteOpen(Context context) {
        onEvent(context, "remote_open");
    }

    public static void logRemoteShutdown(Context context) {
        onEvent(context, "remote_shutdown");
    }
}
