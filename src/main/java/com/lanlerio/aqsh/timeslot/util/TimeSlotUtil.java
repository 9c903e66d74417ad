/*
 * Turns a dash-joined run of eight-character slots into "HH:MM-HH:MM" strings, one per slot, using
 * only string slicing.
 */
package com.lanlerio.aqsh.timeslot.util;

/**
 * 此类用于把时间段如：00000800-00000900格式的拆分成00:00-08:00、00:00-09:00的时间格式
 */

public class TimeSlotUtil {

    //返回的数组个数和时间段数目要一致，否则返回null timeSlotStr:待拆分的格式，splitCount 返回多少组
    public static String[] splitTimeSlots(String timeSlotStr, int splitCount) {
        // For example, "00000800-08001200" with a count of 2 gives "00:00-08:00" and
        // "08:00-12:00". A count mismatch returns null, and a part shorter than eight characters
        // throws StringIndexOutOfBoundsException.
        String[] origStrings = timeSlotStr.split("-");
        if (origStrings.length == splitCount) {
            String[] retStrings = new String[splitCount];
            for (int i = 0; i < splitCount; i++) {
                retStrings[i] = origStrings[i].substring(0, 2) + ":" + origStrings[i].substring(2, 4) + "-" + origStrings[i].substring(4, 6) + ":" + origStrings[i].substring(6, 8);
            }
            return retStrings;
        }
        return null;
    }
}
