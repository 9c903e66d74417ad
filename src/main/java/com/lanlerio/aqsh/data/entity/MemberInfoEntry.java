/*
 * Plain holder of one device's membership fields; unlike DevicePositionMemberEntry it is not
 * stored and it carries a level.
 */
package com.lanlerio.aqsh.data.entity;

/**
 * Description:会员
 */

public class MemberInfoEntry {
    public String did;
    public int level;
    public String end_time;
    public String begin_time;
    public int issub;
    public String m_type;
    public String l_noid;
    public int over_flag;
    public int isever;

}
