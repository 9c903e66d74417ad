// Stand-in for the Juphoon JC SDK: a video render target. The view is a plain SurfaceView that shows nothing
// (no video is decoded here); rotate turns the view.
package com.juphoon.cloud;

import android.content.Context;
import android.view.SurfaceView;

public class JCMediaDeviceVideoCanvas {
    public Object customData;

    private final SurfaceView videoView;
    private final String videoSource;

    JCMediaDeviceVideoCanvas(Context context, String videoSource) {
        this.videoView = new SurfaceView(context);
        this.videoSource = videoSource;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public void rotate(int angle) {
        videoView.setRotation(angle);
    }
}
