/*
 * Reads an ad-type string and matches each known token by substring: a match runs that network's
 * init method, and a miss is only logged. Only initGoogleAds changes state, by setting
 * googleAdsEnabled; the other two init methods are empty, so nothing here sets tencentAdsEnabled.
 */
package com.lanlerio.aqsh.utils;

import com.lanlerio.util.log.LogHelper;

public class AdConfig {
    //用来标记是不是使用谷歌广告
    public static boolean googleAdsEnabled = false;

    public static boolean tencentAdsEnabled = false;

    /**
     * Each token is checked on its own, so one string such as "gggg,txgg" runs several init
     * methods. A null adtype throws at the first contains call.
     */
    public static void applyAdConfig(String adtype) {
        LogHelper.info("广告配置：" + adtype);
        if (adtype.contains("gggg")) {
            initGoogleAds();
        } else {
            LogHelper.info("无谷歌广告配置");
        }

        if (adtype.contains("csjgg")) {
            initCsjAds();
        } else {
            LogHelper.info("无穿山甲广告配置");
        }

        if (adtype.contains("txgg")) {
            initTencentAds();
        } else {
            LogHelper.info("无腾讯广告配置");
        }
    }

    public static void initGoogleAds() {
        LogHelper.info("谷歌初始化广告");
        googleAdsEnabled = true;
    }

    public static void initCsjAds() {
    }

    public static void initTencentAds() {
    }
}
