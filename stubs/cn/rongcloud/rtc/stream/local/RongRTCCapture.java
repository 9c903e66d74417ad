// Stand-in for the RongCloud RTC SDK: local capture (camera, microphone, speaker). There is no camera or audio
// hardware here: the switches and the preview view are kept.
package cn.rongcloud.rtc.stream.local;

import cn.rongcloud.rtc.RongRTCConfig;
import cn.rongcloud.rtc.engine.view.RongRTCVideoView;

public class RongRTCCapture {
    private static final RongRTCCapture INSTANCE = new RongRTCCapture();

    private RongRTCConfig config;
    private RongRTCVideoView localView;
    private boolean capturing;
    private boolean frontCamera = true;
    private boolean localVideoMuted;
    private boolean microphoneMuted;
    private boolean speakerphone;

    public static RongRTCCapture getInstance() {
        return INSTANCE;
    }

    public void setRTCConfig(RongRTCConfig config) {
        this.config = config;
    }

    public void setRongRTCVideoView(RongRTCVideoView view) {
        this.localView = view;
    }

    public void startCameraCapture() {
        capturing = true;
    }

    public void stopCameraCapture() {
        capturing = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void muteMicrophone(boolean mute) {
        microphoneMuted = mute;
    }

    public void setEnableSpeakerphone(boolean enable) {
        speakerphone = enable;
    }
}
