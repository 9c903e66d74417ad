// Stand-in for the RongCloud RTC SDK: connection statistics (the stand-in sends none).
package cn.rongcloud.rtc.engine.report;

public class StatusReport {
}
