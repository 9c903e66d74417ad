/*
 * Plain holder of id, c_time, an oxy string, an isTitle flag and titleString.
 */
package com.lanlerio.aqsh.data.entity;

public class HealthOEntry {
    public long id;
    public String c_time;
    public boolean isTitle;
    public String oxy;
    public String titleString;
}
