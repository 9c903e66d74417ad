// Stand-in for the Tencent IoT Video SDK: the peer hooks with which a test or the watch-server stand-in plays the
// other side (the watch) of an RTC room: remoteEnter, remoteMessage (the watch sends "1000" when it answers),
// remoteVideo, remoteLeave, error; and the messages this app sent to the room. Callbacks run on the main looper.
package com.tencent.iot.video.link.rtc.impl;

import android.os.Handler;
import android.os.Looper;

import com.tencent.iot.video.link.rtc.XP2PCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TIoTStandIn {
    private static final Map<String, List<String>> peers = new HashMap<>();
    private static final Map<String, List<String>> sentMessages = new HashMap<>();
    private static Handler handler;

    private TIoTStandIn() {
    }

    static synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    static synchronized List<String> peersOf(String roomId) {
        List<String> list = peers.get(roomId);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    static synchronized void sent(String roomId, String message) {
        List<String> list = sentMessages.get(roomId);
        if (list == null) {
            list = new ArrayList<>();
            sentMessages.put(roomId, list);
        }
        list.add(message);
    }

    /** Messages this app sent to roomId, in order. */
    public static synchronized List<String> messagesSentTo(String roomId) {
        List<String> list = sentMessages.get(roomId);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    /** A user of the other side enters roomId, with video. */
    public static synchronized void remoteEnter(String roomId, final String userId) {
        List<String> list = peers.get(roomId);
        if (list == null) {
            list = new ArrayList<>();
            peers.put(roomId, list);
        }
        if (list.contains(userId)) {
            return;
        }
        list.add(userId);
        if (inRoom(roomId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    XP2PCallback callback = TIoTCoreXP2PBridge.getInstance().getCallback();
                    if (callback != null) {
                        callback.onUserEnter(userId);
                        callback.onUserVideoAvailable(userId, true);
                    }
                }
            });
        }
    }

    /** A user of the other side sends a custom message to roomId. */
    public static synchronized void remoteMessage(String roomId, final String userId, final String message) {
        if (!inRoom(roomId)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                XP2PCallback callback = TIoTCoreXP2PBridge.getInstance().getCallback();
                if (callback != null) {
                    callback.onRecvCustomCmdMsg(userId, message);
                }
            }
        });
    }

    /** A user of the other side turns its video on or off. */
    public static synchronized void remoteVideo(String roomId, final String userId, final boolean available) {
        if (!inRoom(roomId)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                XP2PCallback callback = TIoTCoreXP2PBridge.getInstance().getCallback();
                if (callback != null) {
                    callback.onUserVideoAvailable(userId, available);
                }
            }
        });
    }

    /** A user of the other side leaves roomId. */
    public static synchronized void remoteLeave(String roomId, final String userId) {
        List<String> list = peers.get(roomId);
        if (list == null || !list.remove(userId)) {
            return;
        }
        if (inRoom(roomId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    XP2PCallback callback = TIoTCoreXP2PBridge.getInstance().getCallback();
                    if (callback != null) {
                        callback.onUserLeave(userId);
                    }
                }
            });
        }
    }

    /** The service reports an error to this app's room. */
    public static void error(final int code, final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                XP2PCallback callback = TIoTCoreXP2PBridge.getInstance().getCallback();
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }

    /** Forgets all rooms (between tests). */
    public static synchronized void reset() {
        peers.clear();
        sentMessages.clear();
    }

    private static boolean inRoom(String roomId) {
        return roomId != null && roomId.equals(TIoTCoreXP2PBridge.getInstance().getRoomId());
    }
}
