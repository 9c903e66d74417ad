/*
 * App shortcut row in applink_entry, tied to a device by did and to an app by app_uid, with names,
 * icons, a link and a description.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * app快捷键
 */
@Table(name = "applink_entry")
public class AppLinkEntry extends Model{

    /**
     * Stored as applink_id, so the shortcut's own id stays apart from the row id kept by Model.
     */
    @Column(name = "applink_id")
    public long id;

    @Column(name = "app_uid")
    public String app_uid;
    @Column(name = "did")
    public  String did;
    @Column(name = "name")
    public String name;
    @Column(name = "app_name")
    public String app_name;
    @Column(name = "p_type")
    public String p_type;
    @Column(name = "gn_icon")
    public String gn_icon;
    @Column(name = "fwh_icon")
    public  String fwh_icon;
    @Column(name = "link_url")
    public String link_url;
    @Column(name = "descr")
    public String descr;
}
