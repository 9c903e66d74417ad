// Stand-in for the Juphoon JC SDK: the media device (camera, audio, speaker). There is no camera or audio
// hardware here: the settings are kept and the changes are reported through the callback on the main looper.
package com.juphoon.cloud;

public class JCMediaDevice {
    public boolean defaultSpeakerOn;

    final JCClient client;
    private final JCMediaDeviceCallback callback;
    private boolean audioStarted;
    private boolean speakerOn;
    private boolean frontCamera = true;
    private int cameraWidth;
    private int cameraHeight;
    private int cameraFramerate;
    private int screenWidth;
    private int screenHeight;
    private int screenFramerate;
    private int videoAngle;

    private JCMediaDevice(JCClient client, JCMediaDeviceCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    public static JCMediaDevice create(JCClient client, JCMediaDeviceCallback callback) {
        return new JCMediaDevice(client, callback);
    }

    public void setCameraProperty(int width, int height, int framerate) {
        cameraWidth = width;
        cameraHeight = height;
        cameraFramerate = framerate;
    }

    public void setScreenCaptureProperty(int width, int height, int framerate) {
        screenWidth = width;
        screenHeight = height;
        screenFramerate = framerate;
    }

    public void setVideoAngle(int angle) {
        videoAngle = angle;
    }

    public boolean startAudio() {
        if (!audioStarted) {
            audioStarted = true;
            speakerOn = defaultSpeakerOn;
        }
        return true;
    }

    public boolean switchCamera() {
        frontCamera = !frontCamera;
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onCameraUpdate();
            }
        });
        return true;
    }

    /** Output 1 is the speaker, 0 the receiver. */
    public boolean enableSpeaker(final boolean enable) {
        if (speakerOn == enable) {
            return true;
        }
        speakerOn = enable;
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onAudioOutputTypeChange(enable ? 1 : 0);
            }
        });
        return true;
    }

    JCMediaDeviceVideoCanvas startVideo(String videoSource) {
        final JCMediaDeviceVideoCanvas canvas = new JCMediaDeviceVideoCanvas(client.context, videoSource);
        JCStandIn.post(new Runnable() {
            @Override
            public void run() {
                callback.onRenderStart(canvas);
            }
        });
        return canvas;
    }
}
