/*
 * Plain in-memory record of three int readings and a timestamp, with isTitle (false by default)
 * and titleString for entries marked as titles.
 */
package com.lanlerio.aqsh.data.entity;

import java.util.Date;

public class BpmBloodPressure {
    public long id;
    public int pcp;
    public int pdp;
    public int pm;
    public Date createtime;
    public boolean isTitle = false;
    public String titleString;
}
