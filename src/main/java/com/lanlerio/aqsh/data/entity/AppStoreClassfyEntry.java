/*
 * Plain holder for an app store category with its icon, sort order and timestamps.
 */
package com.lanlerio.aqsh.data.entity;

import java.util.Date;

public class AppStoreClassfyEntry  {


    public int id;
    public String app_icon_url;
    public String name;
    public int sort;
    public Date c_time;
    public Date u_time;
}
