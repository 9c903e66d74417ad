// Stand-in for the Juphoon JC SDK: the conference channel (used for 1:1 and group video rooms). Its state and
// members are kept in-process: join and leave are reported through the callback the code gave, on the main
// looper, and users of the other side join and leave through JCStandIn.remoteJoin/remoteLeave/remoteVideo.
// States as the app reads them: 0 idle, 1 joining, 2 joined, 3 leaving.
package com.juphoon.cloud;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class JCMediaChannel {

    public static class JoinParam {
        public int capacity;
        public boolean smooth;
        public int maxResolution;
        public int heartbeatTime;
        public int heartbeatTimeout;
        public boolean uriMode;
        public int framerate;
        public String customProperty;
        public String customVideoResolution;
        public float videoRatio;
    }

    /** What changed in the channel's own properties (upload of this side's audio or video). */
    public static class PropChangeParam {
        public boolean uploadLocalAudio;
        public boolean uploadLocalVideo;
    }

    /** The channel the peer hooks act on: the last one created. */
    static JCMediaChannel current;

    /**
     * Nothing in this stub reads this flag, and onParticipantVolumeChange is never sent whatever
     * its value, while the SDK reports participants' volume changes through that callback when the
     * flag is on.
     */
    public boolean volumeChangeNotify = true;

    final JCClient client;
    final JCMediaDevice mediaDevice;
    private final JCMediaChannelCallback callback;
    private final List<JCMediaChannelParticipant> participants = new ArrayList<>();
    private JCMediaChannelParticipant self;
    private int state;
    private String channelId;
    private int capacity;
    private boolean uploadLocalAudio = true;
    private boolean uploadLocalVideo = true;

    private JCMediaChannel(JCClient client, JCMediaDevice mediaDevice, JCMediaChannelCallback callback) {
        this.client = client;
        this.mediaDevice = mediaDevice;
        this.callback = callback;
    }

    public static JCMediaChannel create(JCClient client, JCMediaDevice mediaDevice, JCMediaChannelCallback callback) {
        JCMediaChannel channel = new JCMediaChannel(client, mediaDevice, callback);
        current = channel;
        return channel;
    }

    public int getState() {
        return state;
    }

    public List<JCMediaChannelParticipant> getParticipants() {
        return new ArrayList<>(participants);
    }

    public JCMediaChannelParticipant getSelfParticipant() {
        return self;
    }

    public boolean getUploadLocalAudio() {
        return uploadLocalAudio;
    }

    public boolean getUploadLocalVideo() {
        return uploadLocalVideo;
    }

    /** Starts joining; the result comes through onJoin. Needs a logged-in client and an idle channel. */
    public boolean join(final String channelId, JoinParam joinParam) {
        if (state != 0 || TextUtils.isEmpty(channelId) || client.getState() != JCClient.STATE_LOGINED) {
            return false;
        }
        this.channelId = channelId;
        this.capacity = joinParam == null ? 0 : joinParam.capacity;
        setState(1);
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (state != 1 || !channelId.equals(JCMediaChannel.this.channelId)) {
                    return;
                }
                participants.clear();
                self = new JCMediaChannelParticipant(JCMediaChannel.this, client.getUserId(), client.getDisplayName(), uploadLocalVideo);
                participants.add(self);
                List<String> peers;
                synchronized (JCStandIn.channelPeers) {
                    List<String> known = JCStandIn.channelPeers.get(channelId);
                    peers = known == null ? new ArrayList<String>() : new ArrayList<>(known);
                }
                for (String peer : peers) {
                    participants.add(new JCMediaChannelParticipant(JCMediaChannel.this, peer, peer, true));
                }
                setState(2);
                mediaDevice.startAudio();
                // This stub always reports a successful join with reason 0, while the SDK can also
                // report a failed join through the same callback's success flag and reason.
                callback.onJoin(true, 0, channelId);
            }
        });
        return true;
    }

    /** Starts leaving; the result comes through onLeave. */
    public boolean leave() {
        if (state != 1 && state != 2) {
            return false;
        }
        final String leftChannel = channelId;
        setState(3);
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (state != 3) {
                    return;
                }
                participants.clear();
                self = null;
                channelId = null;
                setState(0);
                callback.onLeave(0, leftChannel);
            }
        });
        return true;
    }

    public boolean enableUploadAudioStream(boolean enable) {
        uploadLocalAudio = enable;
        PropChangeParam param = new PropChangeParam();
        param.uploadLocalAudio = true;
        propertyChange(param);
        return true;
    }

    public boolean enableUploadVideoStream(boolean enable) {
        uploadLocalVideo = enable;
        if (self != null) {
            self.video = enable;
        }
        PropChangeParam param = new PropChangeParam();
        param.uploadLocalVideo = true;
        propertyChange(param);
        return true;
    }

    // region other side (JCStandIn)
    void remoteJoin(String channelId, String userId) {
        if (state != 2 || !channelId.equals(this.channelId) || find(userId) != null) {
            return;
        }
        if (capacity > 0 && participants.size() >= capacity) {
            return;
        }
        final JCMediaChannelParticipant participant = new JCMediaChannelParticipant(this, userId, userId, true);
        participants.add(participant);
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onParticipantJoin(participant);
            }
        });
    }

    void remoteLeave(String channelId, String userId) {
        if (state != 2 || !channelId.equals(this.channelId)) {
            return;
        }
        final JCMediaChannelParticipant participant = find(userId);
        if (participant == null || participant == self) {
            return;
        }
        participants.remove(participant);
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onParticipantLeft(participant);
            }
        });
    }

    void remoteVideo(String channelId, String userId, boolean video) {
        if (state != 2 || !channelId.equals(this.channelId)) {
            return;
        }
        final JCMediaChannelParticipant participant = find(userId);
        if (participant == null || participant == self || participant.video == video) {
            return;
        }
        participant.video = video;
        final JCMediaChannelParticipant.ChangeParam param = new JCMediaChannelParticipant.ChangeParam();
        param.video = true;
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onParticipantUpdate(participant, param);
            }
        });
    }
    // endregion

    private JCMediaChannelParticipant find(String userId) {
        for (JCMediaChannelParticipant participant : participants) {
            if (TextUtils.equals(participant.getUserId(), userId)) {
                return participant;
            }
        }
        return null;
    }

    private void propertyChange(final PropChangeParam param) {
        if (state != 2) {
            return;
        }
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onMediaChannelPropertyChange(param);
            }
        });
    }

    private void setState(final int newState) {
        final int oldState = state;
        state = newState;
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onMediaChannelStateChange(newState, oldState);
            }
        });
    }
}
