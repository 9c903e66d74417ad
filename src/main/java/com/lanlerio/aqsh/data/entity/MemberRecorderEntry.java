/*
 * Payment record whose natural order compares pay_time strings through DateUtils2.
 */
package com.lanlerio.aqsh.data.entity;

import androidx.annotation.NonNull;

import com.lanlerio.util.DateUtils2;

public class MemberRecorderEntry implements Comparable<MemberRecorderEntry>{
    public long userId;
    public String id;
    public String did_nname;
    public String did;
    public String trade_no;
    public String curr_code;
    public String title;
    public int level;
    public int months;
    public int issub;
    public int state;
    public int pay_price;
    public String pay_time;
    public int pay_type;
    public String m_type;
    public int or_status;
    public String begin_time;
    public String end_time;

    /**
     * Returns only 1 or -1, never 0. It returns 1 when DateUtils2.diffMillisWithFormat reports a
     * positive difference, given the other entry's pay_time before this one's and both parsed as
     * yyyy-MM-dd HH:mm:ss.
     */
    @Override
    public int compareTo(@NonNull MemberRecorderEntry memberRecorderEntry) {
        return DateUtils2.diffMillisWithFormat("yyyy-MM-dd HH:mm:ss", memberRecorderEntry.pay_time, pay_time) > 0 ? 1 : -1;
    }
}
