// Stand-in for the Juphoon JC SDK: a member of a conference channel (this app's user or a user of the other side).
package com.juphoon.cloud;

public class JCMediaChannelParticipant {

    /** What changed in an update (the stand-in sets the flag that applies). */
    public static class ChangeParam {
        public boolean video;
    }

    private final JCMediaChannel channel;
    private final String userId;
    private final String displayName;
    boolean video;
    private JCMediaDeviceVideoCanvas canvas;

    JCMediaChannelParticipant(JCMediaChannel channel, String userId, String displayName, boolean video) {
        this.channel = channel;
        this.userId = userId;
        this.displayName = displayName;
        this.video = video;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * renderMode and pictureSize are not read in this stub, so every caller gets the same plain
     * view, while the SDK uses them to choose how the video fits its view and what picture size to
     * request.
     */
    public JCMediaDeviceVideoCanvas startVideo(int renderMode, int pictureSize) {
        if (canvas == null) {
            canvas = channel.mediaDevice.startVideo(userId);
        }
        return canvas;
    }

    public void stopVideo() {
        canvas = null;
    }
}
