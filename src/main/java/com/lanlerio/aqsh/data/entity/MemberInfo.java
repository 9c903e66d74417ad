/*
 * Plain holder of level, over_flag, and begin and end time strings.
 */
package com.lanlerio.aqsh.data.entity;

public class MemberInfo {

    public int level;
    public int over_flag;

    public String begin_time;
    public String end_time;

}
