/*
 * Scheduled measurement entry in t_bt_timer_measure for one device, with a timer id, type, time
 * string and on/off flag. It is also Serializable for passing between screens.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * 定时测量表格
 */
@Table(name = "t_bt_timer_measure")
public class BTTimerMeasureEntry extends Model implements Serializable {

    /**
     * No-argument constructor for creating instances in code or when loading rows.
     */
    public BTTimerMeasureEntry() {
    }

    @Column(name = "did")
    public String did;

    @Column(name = "time_id")
    public String time_id;

    /**
     * 定时测量类型
     */
    @Column(name = "type")
    public int type;
    /**
     * 是否开启
     */
    @Column(name = "open")
    public int open;

    /**
     * Time is kept as text; nothing in this class parses or validates it.
     */
    @Column(name = "time")
    public String time;


}
