// Stand-in for the Tencent IoT Video SDK: the RTC room bridge. The room is kept in-process: entering reports
// onConnect (or onError for incomplete keys) through the callback the code gave, on the main looper, and the users
// of the other side enter, send messages and leave through TIoTStandIn. Camera, microphone and speaker switches
// are kept; no media is sent or received, and there is no network.
package com.tencent.iot.video.link.rtc.impl;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.iot.video.link.rtc.RoomKey;
import com.tencent.iot.video.link.rtc.XP2PCallback;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;


public class TIoTCoreXP2PBridge {
    /** Error given to onError when the room key lacks the user or the room. */
    public static final int ERROR_ROOM_KEY = -1;

    private static final TIoTCoreXP2PBridge INSTANCE = new TIoTCoreXP2PBridge();

    private XP2PCallback callback;
    private Context context;
    private RoomKey roomKey;
    private boolean inRoom;
    private boolean micMute;
    private boolean handsFree;
    private boolean voiceSending;
    private boolean cameraOpen;
    private boolean frontCamera = true;
    private TXCloudVideoView localView;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    public static TIoTCoreXP2PBridge getInstance() {
        return INSTANCE;
    }

    public void setCallback(XP2PCallback callback) {
        this.callback = callback;
    }

    XP2PCallback getCallback() {
        return callback;
    }

    public void startAppWith(Context context) {
        this.context = context;
    }

    public void enterRoom(final RoomKey key) {
        TIoTStandIn.post(new Runnable() {
            @Override
            public void run() {
                XP2PCallback cb = callback;
                if (key == null || TextUtils.isEmpty(key.getUserId()) || TextUtils.isEmpty(key.getStrRoomId())) {
                    if (cb != null) {
                        cb.onError(ERROR_ROOM_KEY, "room key has no user or room");
                    }
                    return;
                }
                roomKey = key;
                inRoom = true;
                if (cb != null) {
                    cb.onConnect(0);
                }
                for (String peer : TIoTStandIn.peersOf(key.getStrRoomId())) {
                    if (callback != null) {
                        callback.onUserEnter(peer);
                        callback.onUserVideoAvailable(peer, true);
                    }
                }
            }
        });
    }

    /** The room this app is in, or null. */
    String getRoomId() {
        return inRoom && roomKey != null ? roomKey.getStrRoomId() : null;
    }

    public void sendMsgToPeer(String msg) {
        if (inRoom) {
            TIoTStandIn.sent(roomKey.getStrRoomId(), msg);
        }
    }

    public void sendVoiceToServer() {
        voiceSending = true;
    }

    public void setMicMute(boolean mute) {
        micMute = mute;
    }

    public void setHandsFree(boolean handsFree) {
        this.handsFree = handsFree;
    }

    /**
     * Only keeps the view; no camera is opened and nothing is drawn into it, whereas the SDK
     * starts a local preview in the given view.
     */
    public void openCamera(boolean front, TXCloudVideoView view) {
        frontCamera = front;
        cameraOpen = true;
        localView = view;
    }

    public void closeCamera() {
        cameraOpen = false;
    }

    public void switchCamera(boolean front) {
        frontCamera = front;
    }

    /**
     * Only maps the user to the view; the SDK would render that user's stream there, but here the
     * view stays blank.
     */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void release() {
        final boolean wasInRoom = inRoom;
        inRoom = false;
        roomKey = null;
        voiceSending = false;
        cameraOpen = false;
        localView = null;
        remoteViews.clear();
        if (!wasInRoom) {
            return;
        }
        TIoTStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRelease(0);
                }
            }
        });
    }
}
