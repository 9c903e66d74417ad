// Stand-in for the RongCloud RTC SDK: audio level and connection reports (the stand-in sends none).
package cn.rongcloud.rtc.events;

import java.util.HashMap;

import cn.rongcloud.rtc.engine.report.StatusReport;

public abstract class RongRTCStatusReportListener {
    public abstract void onAudioReceivedLevel(HashMap<String, String> audioLevel);

    public abstract void onAudioInputLevel(String level);

    public abstract void onConnectionStats(StatusReport statusReport);
}
