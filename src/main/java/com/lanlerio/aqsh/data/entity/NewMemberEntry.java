/*
 * Plain holder of one membership level's title, prices, date range, background URL and its
 * MemberPriceEntry options.
 */
package com.lanlerio.aqsh.data.entity;

import java.util.List;

public class NewMemberEntry {
    public int level;
    public String m_type;
    public String title;
    public int unit_price;
    public int ori_price;
    public String begin_date;
    public String end_date;
    public String bg_url;
    public List<MemberPriceEntry> price_list;
}
