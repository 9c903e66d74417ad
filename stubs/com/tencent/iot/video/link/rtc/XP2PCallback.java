// Stand-in for the Tencent IoT Video SDK: events of the RTC room (the stand-in calls them on the main thread).
package com.tencent.iot.video.link.rtc;

import java.util.Map;

public interface XP2PCallback {
    void onConnect(long errCode);

    void onRelease(int errCode);

    void onError(int errCode, String msg);

    void onUserEnter(String rtc_uid);

    void onUserLeave(String rtc_uid);

    void onUserVideoAvailable(String rtc_uid, boolean available);

    void onUserVoiceVolume(Map<String, Integer> userVolumes);

    void onRecvCustomCmdMsg(String rtc_uid, String message);

    void onFirstVideoFrame(String videoId, int width, int height);
}
