/*
 * Holder of week, type, num, hour, mint and status.
 */
package com.lanlerio.aqsh.data.entity;

public class OnOffInfo {
    /**
     * Type codes run the opposite way from status codes: TYPE_ON is 0 but ON is 1.
     */
    public static final int TYPE_ON = 0;
    public static final int TYPE_OFF = 1;

    public static final int ON=1;
    public static final int OFF=0;
    public String week;
    public int type;
    public int num;
    public int hour;
    public int mint;
    public int status;
}
