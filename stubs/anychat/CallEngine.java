// Stand-in for the AnyChat video-call SDK (none is in the first commit; its AnyChat call screens call this): an
// in-process engine. The app logs in with the call sign the watch server made, enters and leaves a room, shows a
// user's video in a view and mutes what it hears. It reports to its listener, on the main looper, each user in the
// room (the app's own user first, on entering) and each other user who leaves. watchJoins / watchLeaves play the
// watch. No network and no video: a view shows nothing.
package anychat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CallEngine {
    /** What the engine reports, on the main looper. */
    public interface Listener {
        void onUserJoined(String user);

        void onUserLeft(String user);
    }

    /** The watches in each room, also while the app is not in it. */
    private static final Map<String, List<String>> watches = new HashMap<>();
    /** The view each user's video shows in. */
    private static final Map<String, SurfaceView> videos = new HashMap<>();
    private static Listener listener;
    private static String user;
    private static String room;
    private static boolean remoteMuted;

    private CallEngine() {
    }

    public static synchronized void start(Listener eventListener) {
        listener = eventListener;
    }

    /** Logs in; a sign that is missing or more than an hour old (timestamp in seconds) logs no one in. */
    public static synchronized void login(String userId, String sign, int timestamp) {
        boolean fresh = Math.abs(System.currentTimeMillis() / 1000 - timestamp) < 3600;
        user = TextUtils.isEmpty(sign) || !fresh ? null : userId;
    }

    /** Enters roomId as the user logged in (nothing without a login). */
    public static synchronized void enterRoom(String roomId) {
        if (user == null) {
            return;
        }
        room = roomId;
        report(true, user);
        for (String watch : watchesIn(roomId)) {
            report(true, watch);
        }
    }

    public static synchronized void leaveRoom() {
        room = null;
        videos.clear();
    }

    /** Shows the user's video (the camera, for the user logged in) in view; again once the view is moved or re-made. */
    public static synchronized void showVideo(String userId, SurfaceView view) {
        videos.put(userId, view);
    }

    /** Mutes or unmutes what the other users in the room say. */
    public static synchronized void muteRemote(boolean muted) {
        remoteMuted = muted;
    }

    /** The room the app is in, or null. */
    public static synchronized String room() {
        return room;
    }

    /** A watch enters roomId (before or after the app). */
    public static synchronized void watchJoins(String roomId, String watch) {
        watchesIn(roomId).add(watch);
        if (roomId.equals(room)) {
            report(true, watch);
        }
    }

    /** A watch leaves roomId. */
    public static synchronized void watchLeaves(String roomId, String watch) {
        if (watchesIn(roomId).remove(watch) && roomId.equals(room)) {
            report(false, watch);
        }
    }

    private static List<String> watchesIn(String roomId) {
        return watches.computeIfAbsent(roomId, id -> new ArrayList<>());
    }

    private static void report(boolean joined, String userId) {
        Listener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (joined) {
                target.onUserJoined(userId);
            } else {
                target.onUserLeft(userId);
            }
        });
    }
}
