/*
 * Serializable holder of one store app's uid, names, description, icon and status.
 */
package com.lanlerio.aqsh.data.entity;

import java.io.Serializable;

public class RtosStoreEntry  implements Serializable{
    public String app_uid;
    public String name_cn;
    public String name_en;
    public String descr;
    public String l_icon_url;
    public int status;
    public int isinstall; //是否安装
}
