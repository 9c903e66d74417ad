/*
 * Plain holder of a group's id, name, is_popular flag and app icon URL.
 */
package com.lanlerio.aqsh.data.entity;

public class DialClassEntry {
    public int id;
    public String name;
    public int is_popular;
    public String app_icon_url;
}
