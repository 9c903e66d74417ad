// Stand-in for the RongCloud RTC SDK: the in-process "service" of the stand-in, and the peer hooks with which a
// test or the watch-server stand-in plays the other side (the watch) of a room: remoteJoin (joins and publishes
// audio and video), remoteLeave, remoteOffline, remoteVideo, failNextJoin. Callbacks run on the main looper.
package cn.rongcloud.rtc.room;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.rongcloud.rtc.RTCErrorCode;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;

public final class RongRTCStandIn {
    /** Users of the other side in each room, also while this app is not in it. */
    private static final Map<String, LinkedHashMap<String, RongRTCRemoteUser>> peers = new HashMap<>();
    /** Room attributes, per room id. */
    private static final Map<String, Map<String, String>> attributes = new HashMap<>();
    private static RongRTCRoom joined;
    private static RTCErrorCode nextJoinFailure;
    private static Handler handler;

    private RongRTCStandIn() {
    }

    public static synchronized void post(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    /** The room this app is in, or null. */
    public static synchronized RongRTCRoom getJoinedRoom() {
        return joined;
    }

    /** The id of the room this app is in, or null. */
    public static synchronized String joinedRoomId() {
        return joined == null ? null : joined.getRoomId();
    }

    /** The next joinRoom fails with this code. */
    public static synchronized void failNextJoin(RTCErrorCode code) {
        nextJoinFailure = code;
    }

    public static synchronized RTCErrorCode takeJoinFailure() {
        RTCErrorCode code = nextJoinFailure;
        nextJoinFailure = null;
        return code;
    }

    /** Called by RongRTCEngine.joinRoom: the users of the other side already there are in the new room. */
    public static synchronized RongRTCRoom enter(String roomId, RongRTCLocalUser localUser) {
        Map<String, String> roomAttributes = attributes.get(roomId);
        if (roomAttributes == null) {
            roomAttributes = new HashMap<>();
            attributes.put(roomId, roomAttributes);
        }
        RongRTCRoom room = new RongRTCRoom(roomId, localUser, roomAttributes);
        LinkedHashMap<String, RongRTCRemoteUser> present = peers.get(roomId);
        if (present != null) {
            for (RongRTCRemoteUser user : present.values()) {
                room.addPresent(user);
            }
        }
        joined = room;
        return room;
    }

    /** Called by RongRTCEngine.quitRoom. */
    public static synchronized void leave(String roomId) {
        if (joined != null && joined.getRoomId().equals(roomId)) {
            joined = null;
        }
    }

    public static void remoteJoin(String roomId, String userId) {
        remoteJoin(roomId, userId, userId);
    }

    /** A user of the other side joins roomId and publishes its audio and video; extra is its join info (name). */
    public static synchronized void remoteJoin(String roomId, String userId, String extra) {
        List<RongRTCAVInputStream> streams = new ArrayList<>();
        streams.add(new RongRTCAVInputStream(MediaType.AUDIO, userId));
        streams.add(new RongRTCAVInputStream(MediaType.VIDEO, userId));
        RongRTCRemoteUser user = new RongRTCRemoteUser(userId, extra, streams);
        LinkedHashMap<String, RongRTCRemoteUser> present = peers.get(roomId);
        if (present == null) {
            present = new LinkedHashMap<>();
            peers.put(roomId, present);
        }
        if (present.containsKey(userId)) {
            return;
        }
        present.put(userId, user);
        if (joined != null && joined.getRoomId().equals(roomId)) {
            joined.remoteJoined(user);
        }
    }

    /** A user of the other side leaves roomId. */
    public static void remoteLeave(String roomId, String userId) {
        remove(roomId, userId, false);
    }

    /** A user of the other side drops out of roomId (connection lost). */
    public static void remoteOffline(String roomId, String userId) {
        remove(roomId, userId, true);
    }

    /** A user of the other side turns its camera on or off. */
    public static synchronized void remoteVideo(String roomId, String userId, boolean enabled) {
        if (joined != null && joined.getRoomId().equals(roomId)) {
            joined.remoteVideoEnabled(userId, enabled);
        }
    }

    /** Forgets all rooms (between tests). */
    public static synchronized void reset() {
        peers.clear();
        attributes.clear();
        joined = null;
        nextJoinFailure = null;
    }

    private static synchronized void remove(String roomId, String userId, boolean offline) {
        LinkedHashMap<String, RongRTCRemoteUser> present = peers.get(roomId);
        if (present != null) {
            present.remove(userId);
        }
        if (joined != null && joined.getRoomId().equals(roomId)) {
            joined.remoteLeft(userId, offline);
        }
    }
}
