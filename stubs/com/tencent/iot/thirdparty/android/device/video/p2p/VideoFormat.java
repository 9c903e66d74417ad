// Stand-in for Tencent IoT Video (device side): the audio/video format VideoNativeInteface.initVideoFormat passes
// to the native layer.
package com.tencent.iot.thirdparty.android.device.video.p2p;

public class VideoFormat {
    private final int audioType;
    private final int audioMode;
    private final int audioBitWidth;
    private final int audioSampleRate;
    private final int sampleNumPerFrame;
    private final int videoType;
    private final int videoWidth;
    private final int videoHeight;
    private final int framerate;

    public VideoFormat(int audioType, int audioMode, int audioBitWidth, int audioSampleRate, int sampleNumPerFrame,
                       int videoType, int videoWidth, int videoHeight, int framerate) {
        this.audioType = audioType;
        this.audioMode = audioMode;
        this.audioBitWidth = audioBitWidth;
        this.audioSampleRate = audioSampleRate;
        this.sampleNumPerFrame = sampleNumPerFrame;
        this.videoType = videoType;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.framerate = framerate;
    }

    public int getAudioType() {
        return audioType;
    }

    public int getAudioMode() {
        return audioMode;
    }

    public int getAudioBitWidth() {
        return audioBitWidth;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getSampleNumPerFrame() {
        return sampleNumPerFrame;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getFramerate() {
        return framerate;
    }
}
