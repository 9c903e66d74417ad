/*
 * Holds one selectable offset from GMT as a numeric code, a display label and the offset in hours,
 * and buildAll returns the whole fixed table in one order.
 */
package com.lanlerio.aqsh.timezone;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneOption {
    /**
     * Stored exactly as passed to the constructor; buildAll supplies the values, and the class
     * itself never reads or checks them.
     */
    public int code;
    /**
     * Text with an "East:" or "West:" prefix followed by the offset, for example "East:GMT+9:30";
     * the zero offset is written "West:GMT 0:00" with a space in place of a sign.
     */
    public String label;
    /**
     * Hours east of GMT, negative for west, with minutes as a fraction of an hour. For example, 45
     * minutes is 45/60 = 0.75, so GMT+12:45 is 12.75f and GMT-5:30 is -5.5f.
     */
    public float gmtOffset;

    public TimeZoneOption(int code, String label, float gmtOffset) {
        this.code = code;
        this.label = label;
        this.gmtOffset = gmtOffset;
    }

    /**
     * Builds a new list on each call, so callers can change it without affecting others. The 53
     * entries run from +12:45 down to -12:00, mostly in half-hour steps, with extra quarter-hour
     * entries at +12:45, +11:45, +8:45 and +5:45.
     */
    public static List<TimeZoneOption> buildAll() {
        List<TimeZoneOption> result = new ArrayList<>(29);
        result.add(new TimeZoneOption(1, "East:GMT+12:45", 12.75f));
        result.add(new TimeZoneOption(1, "East:GMT+12:00", 12f));
        result.add(new TimeZoneOption(1, "East:GMT+11:45", 11.75f));
        result.add(new TimeZoneOption(2, "East:GMT+11:30", 11.5f));
        result.add(new TimeZoneOption(3, "East:GMT+11:00", 11f));
        result.add(new TimeZoneOption(4, "East:GMT+10:30", 10.5f));
        result.add(new TimeZoneOption(5, "East:GMT+10:00", 10f));
        result.add(new TimeZoneOption(6, "East:GMT+9:30", 9.5f));
        result.add(new TimeZoneOption(7, "East:GMT+9:00", 9f));
        result.add(new TimeZoneOption(1, "East:GMT+8:45", 8.75f));
        result.add(new TimeZoneOption(8, "East:GMT+8:30", 8.5f));
        result.add(new TimeZoneOption(9, "East:GMT+8:00", 8f));
        result.add(new TimeZoneOption(10, "East:GMT+7:30", 7.5f));
        result.add(new TimeZoneOption(11, "East:GMT+7:00", 7f));
        result.add(new TimeZoneOption(12, "East:GMT+6:30", 6.5f));
        result.add(new TimeZoneOption(13, "East:GMT+6:00", 6f));
        result.add(new TimeZoneOption(1, "East:GMT+5:45", 5.75f));
        result.add(new TimeZoneOption(14, "East:GMT+5:30", 5.5f));
        result.add(new TimeZoneOption(15, "East:GMT+5:00", 5f));
        result.add(new TimeZoneOption(16, "East:GMT+4:30", 4.5f));
        result.add(new TimeZoneOption(17, "East:GMT+4:00", 4f));
        result.add(new TimeZoneOption(18, "East:GMT+3:30", 3.5f));
        result.add(new TimeZoneOption(19, "East:GMT+3:00", 3f));
        result.add(new TimeZoneOption(20, "East:GMT+2:30", 2.5f));
        result.add(new TimeZoneOption(21, "East:GMT+2:00", 2f));
        result.add(new TimeZoneOption(22, "East:GMT+1:30", 1.5f));
        result.add(new TimeZoneOption(23, "East:GMT+1:00", 1f));
        result.add(new TimeZoneOption(24, "East:GMT+0:30", 0.5f));
        // The zero offset sits between the last east entry (+0:30) and the first west entry
        // (-0:30), which keeps the list in descending offset order.
        result.add(new TimeZoneOption(25, "West:GMT 0:00", 0f));
        result.add(new TimeZoneOption(26, "West:GMT-0:30", -0.5f));
        result.add(new TimeZoneOption(27, "West:GMT-1:00", -1f));
        result.add(new TimeZoneOption(28, "West:GMT-1:30", -1.5f));
        result.add(new TimeZoneOption(29, "West:GMT-2:00", -2f));
        result.add(new TimeZoneOption(30, "West:GMT-2:30", -2.5f));
        result.add(new TimeZoneOption(31, "West:GMT-3:00", -3f));
        result.add(new TimeZoneOption(32, "West:GMT-3:30", -3.5f));
        result.add(new TimeZoneOption(33, "West:GMT-4:00", -4f));
        result.add(new TimeZoneOption(34, "West:GMT-4:30", -4.5f));
        result.add(new TimeZoneOption(35, "West:GMT-5:00", -5f));
        result.add(new TimeZoneOption(36, "West:GMT-5:30", -5.5f));
        result.add(new TimeZoneOption(37, "West:GMT-6:00", -6f));
        result.add(new TimeZoneOption(38, "West:GMT-6:30", -6.5f));
        result.add(new TimeZoneOption(39, "West:GMT-7:00", -7f));
        result.add(new TimeZoneOption(40, "West:GMT-7:30", -7.5f));
        result.add(new TimeZoneOption(41, "West:GMT-8:00", -8f));
        result.add(new TimeZoneOption(42, "West:GMT-8:30", -8.5f));
        result.add(new TimeZoneOption(43, "West:GMT-9:00", -9f));
        result.add(new TimeZoneOption(44, "West:GMT-9:30", -9.5f));
        result.add(new TimeZoneOption(45, "West:GMT-10:00", -10f));
        result.add(new TimeZoneOption(46, "West:GMT-10:30", -10.5f));
        result.add(new TimeZoneOption(47, "West:GMT-11:00", -11f));
        result.add(new TimeZoneOption(48, "West:GMT-11:30", -11.5f));
        result.add(new TimeZoneOption(48, "West:GMT-12:00", -12f));

        return result;
    }
}
