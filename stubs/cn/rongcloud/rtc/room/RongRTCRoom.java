// Stand-in for the RongCloud RTC SDK: a joined room. It holds this app's user, the users of the other side
// (changed through RongRTCStandIn, which fires the registered listener on the main thread) and the room
// attributes (kept per room id in RongRTCStandIn, so they outlive one join).
package cn.rongcloud.rtc.room;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.rongcloud.rtc.callback.RongRTCDataResultCallBack;
import cn.rongcloud.rtc.callback.RongRTCResultCallBack;
import cn.rongcloud.rtc.events.RongRTCEventsListener;
import cn.rongcloud.rtc.events.RongRTCStatusReportListener;
import cn.rongcloud.rtc.stream.MediaType;
import cn.rongcloud.rtc.stream.remote.RongRTCAVInputStream;
import cn.rongcloud.rtc.user.RongRTCLocalUser;
import cn.rongcloud.rtc.user.RongRTCRemoteUser;
import io.rong.imlib.model.Message;

public class RongRTCRoom {
    private final String roomId;
    private final RongRTCLocalUser localUser;
    private final Map<String, RongRTCRemoteUser> remoteUsers = new LinkedHashMap<>();
    private final Map<String, String> attributes;
    private RongRTCEventsListener eventsListener;
    private RongRTCStatusReportListener statusReportListener;

    RongRTCRoom(String roomId, RongRTCLocalUser localUser, Map<String, String> attributes) {
        this.roomId = roomId;
        this.localUser = localUser;
        this.attributes = attributes;
    }

    String getRoomId() {
        return roomId;
    }

    public RongRTCLocalUser getLocalUser() {
        return localUser;
    }

    public Map<String, RongRTCRemoteUser> getRemoteUsers() {
        return new LinkedHashMap<>(remoteUsers);
    }

    public void registerEventsListener(RongRTCEventsListener listener) {
        eventsListener = listener;
    }

    public void registerStatusReportListener(RongRTCStatusReportListener listener) {
        statusReportListener = listener;
    }

    /** Gives the attributes named in keys (all of them when keys is null). */
    public void getRoomAttributes(List<String> keys, final RongRTCDataResultCallBack<Map<String, String>> callBack) {
        final Map<String, String> result = new HashMap<>();
        synchronized (attributes) {
            if (keys == null) {
                result.putAll(attributes);
            } else {
                for (String key : keys) {
                    if (attributes.containsKey(key)) {
                        result.put(key, attributes.get(key));
                    }
                }
            }
        }
        RongRTCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(result);
            }
        });
    }

    public void setRoomAttributeValue(String value, String key, Message message, final RongRTCResultCallBack callBack) {
        synchronized (attributes) {
            attributes.put(key, value);
        }
        RongRTCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }

    // region other side (RongRTCStandIn)
    void addPresent(RongRTCRemoteUser user) {
        remoteUsers.put(user.getUserId(), user);
    }

    void remoteJoined(final RongRTCRemoteUser user) {
        if (remoteUsers.containsKey(user.getUserId())) {
            return;
        }
        remoteUsers.put(user.getUserId(), user);
        RongRTCStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onUserJoined(user);
                    eventsListener.onRemoteUserPublishResource(user, user.getRemoteAVStreams());
                }
            }
        });
    }

    void remoteLeft(String userId, final boolean offline) {
        final RongRTCRemoteUser user = remoteUsers.remove(userId);
        if (user == null) {
            return;
        }
        RongRTCStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    if (offline) {
                        eventsListener.onUserOffline(user);
                    } else {
                        eventsListener.onUserLeft(user);
                    }
                }
            }
        });
    }

    void remoteVideoEnabled(String userId, final boolean enabled) {
        final RongRTCRemoteUser user = remoteUsers.get(userId);
        if (user == null) {
            return;
        }
        RongRTCAVInputStream video = null;
        for (RongRTCAVInputStream stream : user.getRemoteAVStreams()) {
            if (stream.getMediaType() == MediaType.VIDEO) {
                video = stream;
            }
        }
        if (video == null) {
            return;
        }
        final RongRTCAVInputStream stream = video;
        RongRTCStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onRemoteUserVideoStreamEnabled(user, stream, enabled);
                }
            }
        });
    }
    // endregion
}
