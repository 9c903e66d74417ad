/*
 * Phone details stored in t_phone_info; the Java field omes maps to column oems, so queries must
 * use the column name.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_phone_info")
public class PhoneInfoEntry extends Model {
    @Column(name = "imei")
    public String imei;
    @Column(name = "os")
    public String os;
    @Column(name = "oems")
    public String omes;
    @Column(name = "model")
    public String model;
    @Column(name = "mon")
    public String mon;
}
