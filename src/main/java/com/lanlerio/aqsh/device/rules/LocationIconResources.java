/*
 * Static lookup tables keyed by small integers, mapping a type number to drawable, string and
 * color resource ids, plus separate battery and trail icon tables. The locationIcons,
 * dataTypeNames, textColors, infoWindowIcons and thresholds maps share keys 1 to 3, and LBS_TYPE
 * and WIFI_TYPE equal keys 2 and 3.
 */
package com.lanlerio.aqsh.device.rules;

import com.lanlerio.dawoodwatches.R;

import java.util.HashMap;
import java.util.Map;

public class LocationIconResources {
    public static final Map<Integer, Integer> locationIcons;

    public static final Map<Integer, Integer> thresholds;

    public static final Map<Integer, Integer> dataTypeNames;

    public static final Map<Integer, Integer> trailIcons;

    public static final Map<Integer, Integer> textColors;

    public static final Map<Integer, Integer> infoWindowIcons;

    public static final Map<Integer, Integer> batteryIcons;

    public static final int[] typeIndices = new int[]{0, 1, 2};
    public static final Integer LBS_TYPE = 2;
    public static final Integer WIFI_TYPE = 3;

    static {
        locationIcons = new HashMap<>(3);
        thresholds = new HashMap<>(3);
        dataTypeNames = new HashMap<>(3);
        trailIcons = new HashMap<>(6);
        textColors = new HashMap<>(3);
        infoWindowIcons = new HashMap<>(3);
        batteryIcons = new HashMap<>(4);

        // HashMap.get returns null for a key outside 1 to 3, such as 0, and unboxing that null
        // into an int throws NullPointerException.
        locationIcons.put(1, R.drawable.location_icon_gps);
        locationIcons.put(2, R.drawable.location_icon_lbs);
        locationIcons.put(3, R.drawable.location_icon_wifi);

        dataTypeNames.put(1, R.string.data_type_gps);
        dataTypeNames.put(2, R.string.data_type_base_station);
        dataTypeNames.put(3, R.string.data_type_wifi);

        textColors.put(1, R.color.location_text_color_gps);
        textColors.put(2, R.color.location_text_color_base_station);
        textColors.put(3, R.color.location_text_color_wifi);

        infoWindowIcons.put(1, R.drawable.info_window_gps);
        infoWindowIcons.put(2, R.drawable.info_window_lbs);
        infoWindowIcons.put(3, R.drawable.info_window_wifi);


        // Battery icons use keys 0 to 3, one lower than the type keys above.
        batteryIcons.put(0, R.drawable.info_window_battery_01);
        batteryIcons.put(1, R.drawable.info_window_battery_02);
        batteryIcons.put(2, R.drawable.info_window_battery_03);
        batteryIcons.put(3, R.drawable.info_window_battery_04);

        thresholds.put(1, 20);
        thresholds.put(2, 100);
        thresholds.put(3, 50);

        // Keys pair up on one drawable: 0 and 1 give the first, 2 and 3 the second, and 4 and 5
        // the third, so key 3 yields the same icon as key 2.
        trailIcons.put(0, R.drawable.ic_trail_gps_small);
        trailIcons.put(1, R.drawable.ic_trail_gps_small);
        trailIcons.put(2, R.drawable.ic_trail_lbs_small);
        trailIcons.put(3, R.drawable.ic_trail_lbs_small);
        trailIcons.put(4, R.drawable.ic_trail_wifi_small);
        trailIcons.put(5, R.drawable.ic_trail_wifi_small);
    }
}
