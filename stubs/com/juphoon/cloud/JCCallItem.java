// Stand-in for the Juphoon JC SDK: one 1:1 call. Its state is kept in-process and changed by JCCall and by the
// peer hooks of JCStandIn. States as the app reads them: 0 calling, 1 ringing, 2 connecting, 3 talking,
// 4 ended after talking, 5 cancelled by this side, 6 ended by the other side before talking.
package com.juphoon.cloud;

public class JCCallItem {

    /** What changed in an update (the stand-in sets the flag that applies). */
    public static class ChangeParam {
        public boolean state;
        public boolean mute;
        public boolean hold;
        public boolean uploadVideoStreamSelf;
        public boolean uploadVideoStreamOther;
    }

    static final int DIRECTION_IN = 0;
    static final int DIRECTION_OUT = 1;

    private final JCCall call;
    private final String userId;
    private final String ticket;
    private final int direction;
    private final boolean video;
    int state;
    boolean active;
    boolean mute;
    boolean hold;
    boolean held;
    boolean speakerMute;
    boolean uploadVideoStreamSelf;
    boolean uploadVideoStreamOther;
    long talkingBeginTime;
    private JCMediaDeviceVideoCanvas selfCanvas;
    private JCMediaDeviceVideoCanvas otherCanvas;

    JCCallItem(JCCall call, String userId, String ticket, int direction, boolean video, int state) {
        this.call = call;
        this.userId = userId;
        this.ticket = ticket;
        this.direction = direction;
        this.video = video;
        this.state = state;
        this.uploadVideoStreamSelf = video;
    }

    public String getUserId() {
        return userId;
    }

    public String getTicket() {
        return ticket;
    }

    public int getDirection() {
        return direction;
    }

    public boolean getVideo() {
        return video;
    }

    public int getState() {
        return state;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getMute() {
        return mute;
    }

    public boolean getHold() {
        return hold;
    }

    public boolean getHeld() {
        return held;
    }

    /** No audio device here, so the other side's audio is never interrupted. */
    public boolean getOtherAudioInterrupt() {
        return false;
    }

    public boolean getSpeakerMute() {
        return speakerMute;
    }

    /** Seconds since the epoch at which talking began (0 before). */
    public long getTalkingBeginTime() {
        return talkingBeginTime;
    }

    public boolean getUploadVideoStreamSelf() {
        return uploadVideoStreamSelf;
    }

    public boolean getUploadVideoStreamOther() {
        return uploadVideoStreamOther;
    }

    public JCMediaDeviceVideoCanvas startSelfVideo(int renderMode) {
        if (selfCanvas == null) {
            selfCanvas = call.mediaDevice.startVideo("self:" + userId);
        }
        return selfCanvas;
    }

    public void stopSelfVideo() {
        selfCanvas = null;
    }

    public JCMediaDeviceVideoCanvas startOtherVideo(int renderMode) {
        if (otherCanvas == null) {
            otherCanvas = call.mediaDevice.startVideo(userId);
        }
        return otherCanvas;
    }

    public void stopOtherVideo() {
        otherCanvas = null;
    }
}
