/*
 * Static helpers that read device and process facts from the Android Build constants, the default
 * Locale and ActivityManager. Three brand- or model-based switches pick audio configuration,
 * low-end decoding and whether an activity may be started from the background. Nothing is cached,
 * so each call reads the platform values again.
 */
package com.lanlerio.im;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lanlerio.util.log.LogHelper;

import java.util.List;
import java.util.Locale;

/**
 * 操作系统功能的工具类
 */

public class SystemUtils {
    /**
     * 获取操作系统的版本号
     */
    public static String getSystemVersion() {
        String release = Build.VERSION.RELEASE;
        return release;
    }


    /**
     * 获取手机型号
     */
    public static String getSystemModel() {
        String model = Build.MODEL;
        return model;
    }


    /**
     * 获取当前手机系统语言。
     *
     * @return 返回当前系统语言。例如：当前设置的是“中文-中国”，则返回“zh”
     */
    public static String getSystemLanguage() {
        String language = Locale.getDefault().getLanguage();
        return language;
    }

    /**
     * 获取当前系统上的语言列表(Locale列表)
     *
     * @return 语言列表
     */
    public static Locale[] getSystemLanguageList() {
        Locale[] languages = Locale.getAvailableLocales();
        return languages;
    }


    /**
     * 获取手机厂商
     *
     * @return 手机厂商
     */
    public static String getDeviceBrand() {
        String brand = Build.BRAND;
        return brand;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getDeviceModel() {
        // Returns the same value as getSystemModel.
        String model = Build.MODEL;
        return model;
    }

    /**
     * 获取进程号对应的进程名
     *
     * @param context context
     * @return 进程名
     */
    public static String getProcessName(Context context) {
        // Returns null when the activity service or the running-process list is unavailable, or
        // when no entry matches this process's pid.
        ActivityManager actvityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (actvityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> procList = actvityManager.getRunningAppProcesses();
        if (procList == null) {
            return null;
        }
        // 进程名称
        String strProName = null;
        for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
            // 返回当前进程名
            if (procInfo.pid == android.os.Process.myPid() && procInfo.processName != null) {
                strProName = procInfo.processName;
                break;
            }
        }
        return strProName;
    }

    /**
     * 是否主进程
     *
     * @param context context
     * @return true:是
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) return false;
        // The main process is named after the package by default, so a null or different name from
        // getProcessName yields false.
        String mainProcessName = context.getPackageName();
        String processName = getProcessName(context);
        return mainProcessName.equals(processName);
    }


    /**
     * 判断是否需要走Audio的配置接口。
     */
    public static boolean isAudioConfig() {
        // The brand is lowercased before comparison, so any letter case of samsung matches; a null
        // brand stays null and gives false.
        String deviceBrand = getDeviceBrand();
        if (!TextUtils.isEmpty(deviceBrand)) {
            deviceBrand = deviceBrand.toLowerCase();
        }

        LogHelper.info("手机厂商：" + deviceBrand);

        boolean config = false;
        if ("samsung".equals(deviceBrand)) {
            config = true;
        }
        return config;
    }

    /**
     * 判断设备是否需要低端配置.
     *
     * @return true为需要低端配置, false为不需要低端配置
     */
    public static boolean isForceLowDecodeConfig() {
        // Compares Build.MODEL exactly and case-sensitively against three listed model strings;
        // any other model gives false.
        String deviceModel = getSystemModel();
        LogHelper.info("手机型号：" + deviceModel);

        boolean mediaCodecSupport = false;
        if ("ELE-AL00".equals(deviceModel)) {
            mediaCodecSupport = true;
        } else if ("HMA-AL00".equals(deviceModel)) {
            mediaCodecSupport = true;
        } else if ("SM-A546E".equals(deviceModel)) {
            mediaCodecSupport = true;
        }

        return mediaCodecSupport;
    }

    /**
     * 判断是否可以在后台启动Activity
     */
    public static boolean isCanStartActivityInBg() {
        // Returns false only for the two listed model strings, matched exactly; every other model,
        // including a null one, gives true.
        String deviceModel = getSystemModel();
        if ("OPPO A37m".equals(deviceModel)) {
            return false;
        }

        if ("Redmi 4X".equals(deviceModel)) {
            return false;
        }
        return true;
    }
}//end SystemUtils
