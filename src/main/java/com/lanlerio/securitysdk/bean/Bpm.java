/*
 * Plain data holder for one reading with its database id, device id and time, plus isTitle and
 * titleString header fields.
 */
package com.lanlerio.securitysdk.bean;

/**
 * 表示一个血压记录
 */
public class Bpm {
    public int bpm; // 血压
    public long id; // 数据在数据库中的唯一id
    public String device_info_id; // 设备id
    public String createtime; // 时间
    public String titleString;
    public boolean isTitle;
}
