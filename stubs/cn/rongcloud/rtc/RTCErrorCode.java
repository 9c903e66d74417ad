// Stand-in for the RongCloud RTC SDK: error codes given to the failure callbacks. Only the codes the app tells
// apart; the values are the stand-in's own.
package cn.rongcloud.rtc;

public enum RTCErrorCode {
    RongRTCCodeNetworkUnavailabel(1, "network unavailable"),
    RongRTCCodeSignalServerNotConnect(2, "signal server not connected (IM not connected)");

    private final int value;
    private final String reason;

    RTCErrorCode(int value, String reason) {
        this.value = value;
        this.reason = reason;
    }

    public int getValue() {
        return value;
    }

    public String gerReason() {
        return reason;
    }
}
