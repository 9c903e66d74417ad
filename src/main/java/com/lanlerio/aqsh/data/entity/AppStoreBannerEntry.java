/*
 * Plain holder for an app store banner image, its type and an app link.
 */
package com.lanlerio.aqsh.data.entity;

public class AppStoreBannerEntry {

    public String banner;
    public int type;
    public String app_url;
}
