/*
 * Holds a day's trail points, readable only through getData, since nothing in this class assigns
 * the private list.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

/**
 * 轨迹(v2_findPositionRecordByOneday)的响应
 */
public class PositionRecordResponse extends BaseResponse {

    private List<PositionRecord> data;

    /**
     * Returns the held list itself, not a copy, or null if it was never set.
     */
    public List<PositionRecord> getData() {
        return data;
    }

    /**
     * One position of the trail. datatype 1 is GPS, 2 base station, 3 Wi-Fi; lat/lng are the raw
     * coordinates and lat_co/lng_co the corrected ones.
     */
    public static class PositionRecord {
        public long id;
        public double speed;
        public String positiondate; // 定位时间 yyyy-MM-dd HH:mm:ss
        public int datatype; // 定位类型
        public long cid1;
        public long lac1;
        public double lat;
        public double lng;
        public double lat_co;
        public double lng_co;
    }
}
