/*
 * Per-device switch rows in t_device_switch, each holding a type code from the TYPE_ constants and
 * a status. did is not unique, so saving a new instance adds a row rather than replacing one.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_device_switch")
public class DeviceSwitch extends Model {
    @Column(name = "did")
    public String did;
    @Column(name = "type")
    public int type;
    @Column(name = "status")
    public int status;

    public static final byte TYPE_REMOVE = 0;

    public static final byte TYPE_WX = 3;

    public static final byte TYPE_CALL = 4;

    public static final byte TYPE_QQ = 5;

    public static final byte TYPE_DL = 6;

    public static final byte TYPE_HT = 7;

    public static final byte TYPE_DW = 8;

    public static final byte TYPE_JT = 9;

    public static final byte TYPE_WI = 12;

    public static final byte TYPE_LB = 13;

    public static final byte TYPE_HP = 14;


    /**
     * Status value 1; no other status constant is defined here.
     */
    public static final byte OPEN = 1;
}
