/*
 * Plain holder of one price option: months, desc, noid, integer prices, issub and level.
 */
package com.lanlerio.aqsh.data.entity;

public class MemberPriceEntry {
    public int months;
    public String desc;
    public String noid;
    public int m;
    public int p;
    public int sell_price;
    public int issub;
    public int level;
}
