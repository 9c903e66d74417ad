// Stand-in for the RongCloud RTC SDK: a stream published by a user of the other side. Binding a view only records
// it (no video is decoded here).
package cn.rongcloud.rtc.stream.remote;

import cn.rongcloud.rtc.engine.view.RongRTCVideoView;
import cn.rongcloud.rtc.stream.MediaType;

public class RongRTCAVInputStream {
    private final MediaType mediaType;
    private final String userId;
    private RongRTCVideoView videoView;

    public RongRTCAVInputStream(MediaType mediaType, String userId) {
        this.mediaType = mediaType;
        this.userId = userId;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setRongRTCVideoView(RongRTCVideoView videoView) {
        this.videoView = videoView;
    }
}
