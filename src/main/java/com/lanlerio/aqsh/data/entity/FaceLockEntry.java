/*
 * Plain holder of a did, an integer auth_type and a timep string.
 */
package com.lanlerio.aqsh.data.entity;

public class FaceLockEntry {
    public String did;
    public int auth_type;
    public String timep;
}
