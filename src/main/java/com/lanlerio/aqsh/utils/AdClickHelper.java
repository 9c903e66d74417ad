/*
 * Routes an advertisement tap: handleAdClick records the click, then opens the ad's target app
 * when pf_flag names an installed package, and falls back to openAdPage otherwise or on failure.
 * openAdPage opens either the system browser with a URL from buildAdUrl, or
 * AdvertisementWebViewActivity carrying the whole ad. The collect methods differ only in the code
 * they pass to AdvertiseEvent.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.lanlerio.aqsh.activity.AdvertisementWebViewActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Advertise2;
import com.lanlerio.aqsh.events.AdvertiseEvent;
import com.lanlerio.util.log.LogHelper;

public class AdClickHelper {

    /**
     * 判断应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String buildAdUrl(Context context, Advertise2 ad) {
        // Only ad types 2 and 3 with m_flag equal to 1 get the uid and imei parameters; every
        // other ad keeps ad_url as it is.
        if (!((ad.ad_type == 2 || ad.ad_type == 3) && ad.m_flag == 1)) {
            return ad.ad_url;
        }
        // A URL without '?' gets ?uid=<id>&imei=<imei>, and one that already has a query gets
        // &uid=<id>&imei=<imei>.
        String access = "&uid=";
        if (!ad.ad_url.contains("?"))
            access = "?uid=";
        return ad.ad_url + access + ((AQSHApplication) context.getApplicationContext()).getCurrentUser().uniqueid + "&imei=" + DeviceUtils.getImei(context);
    }

    private static void openAdPage(Context context, Advertise2 ad) {
        // Type 2 opens the external browser; any other type opens the in-app web view, which is
        // passed the ad under the PARAM key.
        if (ad.ad_type == 2) {
            DeviceUtils.openBrowser(context, buildAdUrl(context, ad));
        } else {
            LogHelper.info("-------第三方未安装--------");
            Intent intent = new Intent(context, AdvertisementWebViewActivity.class);
            intent.putExtra("PARAM", ad);
            context.startActivity(intent);
        }
    }

    /**
     * 广告点击处理
     */
    public static void handleAdClick(Context context, Advertise2 ad) {
        // The click is recorded before any launch, so it counts even when the launch fails and the
        // fallback page opens.
        collectAdClick(ad);
        if (TextUtils.isEmpty(ad.pf_flag)) {
            openAdPage(context, ad);
        } else if (isAppInstalled(context, ad.pf_flag)) {
            // Any exception from parsing pf_url or starting the activity falls back to the ad
            // page.
            try {
                // Only this package is launched without setPackage, so any app handling pf_url may
                // open it; all other packages are pinned to pf_flag.
                if ("com.jingdong.app.mall".equals(ad.pf_flag)) {
                    LogHelper.info("------------京东---------------");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ad.pf_url));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(ad.pf_url));
                    intent.setPackage(ad.pf_flag);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                openAdPage(context, ad);
            }
        } else {
            openAdPage(context, ad);
        }
    }

    /**
     * 收集广告点击事件
     */
    public static void collectAdClick(Advertise2 ad) {
        LogHelper.info("-----------------收集广告点击----------------");
        AdvertiseEvent.sendAdvertise(ad, 1002);
    }

    /**
     * 收集广告请求事件
     */
    public static void collectAdRequest(Advertise2 ad) {
        LogHelper.info("-----------------收集广告请求----------------");
        AdvertiseEvent.sendAdvertise(ad, 1004);
    }

    public static void collectAdShow(Advertise2 ad) {
        LogHelper.info("-----------------收集广告展示----------------");
        AdvertiseEvent.sendAdvertise(ad, 1001);
    }

}
