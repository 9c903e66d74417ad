// Stand-in for the Juphoon JC SDK: callbacks of JCMediaDevice (camera, audio, render).
package com.juphoon.cloud;

public interface JCMediaDeviceCallback {
    void onCameraUpdate();

    void onAudioOutputTypeChange(int type);

    void onRenderReceived(JCMediaDeviceVideoCanvas canvas);

    void onRenderStart(JCMediaDeviceVideoCanvas canvas);

    void onVideoError(JCMediaDeviceVideoCanvas canvas);

    void onAudioError(boolean backgroud);

    void onAudioResume();

    void onNeedKeyFrame();
}
