/*
 * Rows in t_jxsh holding a device, names, an ssid, counts, flags, the owner userId, a creation
 * time and a wifi string. did has no unique constraint, so one device can appear in several rows
 * and saving a new instance never replaces one.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_jxsh")
public class JxshEntry extends Model {

    @Column(name = "did")
    public String did;
    @Column(name = "nick_name")
    public String nick_name;
    @Column(name = "ssid")
    public String ssid;
    @Column(name = "name")
    public String name;
    @Column(name = "num")
    public int num;
    @Column(name = "isEntry")
    public int isEntry;
    @Column(name = "userId")
    public long userId;
    @Column(name = "iconPosition")
    public int iconPosition;
    @Column(name = "isParse")
    public int isParse;
    @Column(name = "createTime")
    public String createTime;
    @Column(name = "wifi")
    public String wifi;

}
