/*
 * Stores one temperature reading per row of t_temp, tied to a did and a userId, with the unit and
 * the measuring spot kept as int codes.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_temp")
public class TempEntry extends Model {
    /**
     * FLAG_MEASURE_STIRN and FLAG_MEASURE_HANDS match the 0 and 1 codes used in flag.
     */
    public static final int FLAG_MEASURE_STIRN = 0;
    public static final int FLAG_MEASURE_HANDS = 1;
    public static final int FLAG_TEMP_FORMAT = 2;
    public static final int FLAG_TEMP_FORMAT_C = 0;
    public static final int FLAG_TEMP_FORMAT_F = 1;
    public static final int FLAG_OLD_TEMP_MEASURE = 0;
    public static final int FLAG_NEW_TEMP_MEASURE = 1;

    @Column(name = "type")
    public int type;
    /**
     * 温度单位
     */
    @Column(name = "tempFormat")
    public int tempFormat;

    @Column(name = "createTime")
    public String create_time;

    @Column(name = "c_time")
    public String c_time;

    @Column(name = "did")
    public String did;

    /**
     * 测量部位
     */
    @Column(name = "flag")
    public int flag;//0前额 1手持

    @Column(name = "userId")
    public long userId;

    /**
     * bt is stored in the column named date, and that is the name that queries must use.
     */
    @Column(name = "date")
    public String bt;


}
