/*
 * Stores settings as rows of key, did, type and value in t_device_config. The KEY_ constants name
 * the known keys. value is always kept as a String, so callers must convert numbers or flags
 * themselves on the way in and out.
 */
package com.lanlerio.aqsh.data.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_device_config")
public class DeviceConfig extends Model {

    public static final String KEY_DOWNLOAD_ONLY_WIFI_MODE = "KEY_DOWNLOAD_ONLY_WIFI_MODE";
    public static final String KEY_PROFILES_MODE = "KEY_PROFILES_MODE";
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    public static final String KEY_BATTERY = "KEY_BATTERY";
    public static final String KEY_TIMEZONE = "KEY_TIMEZONE";
    public static final String KEY_SUMMERTIME_OPEN = "KEY_SUMMERTIME_OPEN";
    public static final String KEY_CLOCK_ID = "KEY_CLOCK_ID";
    public static final String KEY_PHONE_BOOK_ID = "KEY_PHONE_BOOK_ID";
    public static final String KEY_BABY_CONTACT_ID = "KEY_BABY_CONTACT_ID";

    /**
     * No unique constraint covers key and did, so saving a second object with the same pair adds
     * another row instead of replacing the first.
     */
    @Column(name = "key")
    public String key;

    @Column(name = "did")
    public String did;

    @Column(name = "type")
    public int type;

    @Column(name = "value")
    public String value;

    public String getDid() {
        return did;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
