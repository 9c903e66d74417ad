/*
 * Stores one saved Wi-Fi network per row of t_wifi for a did, with Gson mapping the wifi_-prefixed
 * JSON keys onto the fields.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * id = wifi_id renames Model's own key column, so the separate id column can hold the id field.
 */
@Table(name = "t_wifi", id = "wifi_id")
public class WifiEntry extends Model {

    public static final int WIFI_STATUS_CONNECTED = 1;

    @Column(name = "id")
    public int id;

    @Column(name = "did")
    public String did;

    @Column(name = "bssid")
    @SerializedName("wifi_ssid")
    public String bssid;

    @Column(name = "ssid")
    @SerializedName("wifi_name")
    public String ssid;

    @Column(name = "status")
    public int status;

    @Column(name = "password")
    @SerializedName("wifi_password")
    public String password;

    @Column(name = "name")
    @SerializedName("wifi_nick_name")
    public String name;

    public boolean mShowTitle;
}
