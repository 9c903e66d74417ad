// Stand-in for the RongCloud RTC SDK: device quirks switch (kept, no audio device here).
package cn.rongcloud.rtc.utils.debug;

public class RTCDevice {
    private static final RTCDevice INSTANCE = new RTCDevice();

    private boolean blacklistOpenSLES;

    public static RTCDevice getInstance() {
        return INSTANCE;
    }

    public void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
        blacklistOpenSLES = enable;
    }
}
