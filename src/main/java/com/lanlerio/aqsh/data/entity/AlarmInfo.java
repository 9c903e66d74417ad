/*
 * Alarm record stored in t_alarm_info and also Serializable. Its type codes run from 1 to 9, and
 * checkType accepts exactly that set. Status uses 0 as the default and 1 as unread.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * 告警信息
 *
 */
@Table(name = "t_alarm_info")
public class AlarmInfo extends Model implements Serializable {
    /** 默认 */
    public static final int STATUS_DEFAULT = 0;
    /** 未读 */
    public static final int STATUS_UNREAD = 1;
    /**
     * Codes 7, 8 and 9 extend the sequence after the basic alarm types 1 to 6.
     */
    public static final byte TYPE_HOME_SCHOOL = 0x07;
    public static final byte TYPE_HOME_SCHOOL_OUT = 0x08;
    public static final byte TYPE_DEVICE_AUTHCODE = 0x09;

    public static final byte TYPE_SOS = 0x1; // 1
    public static final byte TYPE_LOWER_BATTERY = 0x2; // 2
    public static final byte TYPE_OUT_OF_RANGE = 0x3; // 3
    public static final byte TYPE_INTO_RANGE = 0x4; // 4
    public static final byte TYPE_WATCH_REMOVE=0x05; //5
    /**
     * TYPE_FALL shares the value 6 with this constant, so the two cannot be told apart by type
     * alone.
     */
    public static final byte TYPE_FALLS_HEART = 0x6; //6
    public static final byte TYPE_FALL=0x6; //坠落警报


    @Column(name = "did")
    public String did;
    /**
     * JSON key id maps onto this field through Gson, and it is stored as alarm_info_id, separate
     * from the row id kept by Model.
     */
    @Column(name = "alarm_info_id")
    @SerializedName(value = "id")
    public long alarmInfoId;
    @Column(name = "alarm_info_type")
    public int type;
    @Column(name = "create_time")
    public Date createtime;
    @Column(name = "status")
    public int status;
    @Column(name = "number")
    public int number;
    @Column(name = "message")
    public String message;
    /**
     * 是否重置密码
     */
    public boolean mIsDevPwd;

    public Date getCreatetime() {
        return createtime;
    }

    public String getDid() {
        return did;
    }

    public int getType() {
        return type;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns true only for 1 through 9; for example, 6 passes, while 0 or 10 fail.
     */
    public static boolean checkType(int type) {
        return type == TYPE_SOS || type == TYPE_LOWER_BATTERY || type == TYPE_OUT_OF_RANGE
                || type == TYPE_INTO_RANGE || type == TYPE_FALLS_HEART
                || type == TYPE_HOME_SCHOOL || type == TYPE_HOME_SCHOOL_OUT
                || type == TYPE_WATCH_REMOVE || type == TYPE_DEVICE_AUTHCODE;
    }
}
