/*
 * Exception alarm settings per device in t_bt_exception_alarm: high and low thresholds, an alert
 * phone number and an on/off flag. There is at most one row per did.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_bt_exception_alarm")
public class BTExceptionAlarmEntry extends Model {

    /**
     * Unique with REPLACE on conflict, so saving a second entry for the same did overwrites the
     * earlier row instead of adding one.
     */
    @Column(name = "did", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    public String did;

    /**
     * 异常告警
     */
    @Column(name = "type")
    public int type;
    /**
     * 高温异常初始值
     */
    @Column(name = "highbt")
    public double highbt;
    /**
     * 低温异常初始值
     */
    @Column(name = "lowbt")
    public double lowbt;
    /**
     * 告警电话
     */
    @Column(name = "tel")
    public String tel;
    /**
     * 是否开启
     */
    @Column(name = "open")
    public int open;


}
