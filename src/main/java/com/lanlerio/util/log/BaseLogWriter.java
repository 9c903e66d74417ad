/*
 * Writes a fixed header of app, device, network and time details through the abstract write
 * method, which FileLogWriter and SocketLogWriter each implement for their own target. Subclasses
 * call writeDeviceInfo once their output is open, so the header reaches the file or socket before
 * any queued log text.
 */
package com.lanlerio.util.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.NetworkUtils;

import java.util.Date;

/**
 * 描述：日志书写基类
 * 日志记录设备信息 包括APP名称 APP版本 品牌 型号 系统版本 日志生成时间
 */
public abstract class BaseLogWriter implements LogWriter {

    /**
     * 写入设备基本信息 以下方法获取设备基本信息
     * [APP 名称 APP版本 品牌 型号 系统版本 当前时间]
     * <p>
     * Build.MODEL 设备型号
     * Build.BRAND 品牌
     * Build.VERSION 系统版本
     */
    protected void writeDeviceInfo(Context context) {
        ApplicationInfo applicationInfo;
        String str_info_applicationName = "应用名称：";
        String str_info_apkVersion = "APP 版本：";

        PackageManager pm = context.getPackageManager();
        // App name and version are filled in only if the package lookup succeeds; on
        // NameNotFoundException a failure line is written and those two header lines carry just
        // their labels.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            String apkVersion = packageInfo.versionName;
            str_info_apkVersion += apkVersion;
            applicationInfo = packageInfo.applicationInfo;
            int labelRes = applicationInfo.labelRes;
            String applicationName = context.getResources().getString(labelRes);
            str_info_applicationName += applicationName;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
            write("系统信息获取失败");
        }

        String systemVersion = "Android 系统版本：" + Build.VERSION.RELEASE;
        String str_info_brand = "品牌：" + Build.BRAND;
        String str_info_manufacturer = "设备生产商：" + Build.MANUFACTURER;
        String str_info_model = "设备型号：" + Build.MODEL;
        String netWorkType = "网络类型：" + NetworkUtils.getNetworkType(context);
        String logTime = "时间：" + DateUtils2.formatDate("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis()));

        // Lines go out in this order, with the time first and the dashed start marker last, so
        // every header block ends with the divider before log content. A subclass write that
        // ignores its input, for example while not ready, simply loses that line.
        write(logTime);
        write(str_info_applicationName);
        write(str_info_apkVersion);
        write(str_info_model);
        write(str_info_brand);
        write(str_info_manufacturer);
        write(systemVersion);
        write(netWorkType);
        write("--------------------------------日志开始-------------------------------------");
    }

    @Override
    public abstract void write(String str);

}
