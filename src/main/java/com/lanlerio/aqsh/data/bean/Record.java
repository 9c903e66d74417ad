/*
 * Plain holder for one location fix: two latitude/longitude pairs, two cell identifiers, a data
 * type, a timestamp string, speed and still time.
 */
package com.lanlerio.aqsh.data.bean;

public class Record {
    public long id;
    public double lat;
    public double lng;
    public long cid1;
    public long lac1;
    public double lat_co;
    public double lng_co;
    /**
     * 定位数据类型
     */
    public int datatype;
    public String positiondate;
    /**
     * 定位速度
     */
    public double speed;
    /**
     * 静止时间
     */
    public String stillTime;
}
