/*
 * Turns a "HHMM+HHMM" device value into "HH:MM-HH:MM", e.g. "2200+0600" gives "22:00-06:00". An
 * empty value, "1", or a value without "+" yields that same default range.
 */
package com.lanlerio.aqsh.activity.nightmode;

import android.text.TextUtils;

public class TimeRangeFormatter {
    public static String formatTimeRange(String value) {
        if (!"1".equals(value) && !TextUtils.isEmpty(value) && value.contains("+")) {
            String startTime = formatTime(value.substring(0, value.indexOf("+")));
            String endTime = formatTime(value.substring(value.indexOf("+") + 1, value.length()));
            return startTime + "-" + endTime;
        }
        return "22:00-06:00";
    }

    public static String formatTime(String time) {
        return time.substring(0, 2) + ":" + time.substring(2, time.length());
    }
}
