// Stand-in for the RongCloud RTC SDK: kind of a stream.
package cn.rongcloud.rtc.stream;

public enum MediaType {
    AUDIO,
    VIDEO
}
