/*
 * Static helpers that report location, notification and overlay permission status, falling back to
 * fixed answers when the platform cannot give one.
 */
package com.lanlerio.aqsh.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 权限工具类
 */
public class PermissionUtils2 {


    /**
     * 定位权限状态
     */
    public static boolean hasLocationOp(Context context, boolean def) {
        // Below API 19 the app-op check is not available, so the caller's def is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                ApplicationInfo appInfo = context.getApplicationInfo();
                String pkg = context.getApplicationContext().getPackageName();
                int uid = appInfo.uid;

                // Either op being allowed counts; for example, fine ignored but coarse allowed
                // returns true. Any mode other than allowed, such as ignored or default, counts as
                // denied.
                boolean fine = appOps.checkOpNoThrow(AppOpsManager.OPSTR_FINE_LOCATION, uid, pkg) == AppOpsManager.MODE_ALLOWED;
                boolean coarse = appOps.checkOpNoThrow(AppOpsManager.OPSTR_COARSE_LOCATION, uid, pkg) == AppOpsManager.MODE_ALLOWED;
                return fine || coarse;

            } catch (Exception e) {
                e.printStackTrace();
                return def;
            }
        }
        return def;
    }

    /**
     * 通知权限状态
     */
    public static boolean areNotificationsEnabled(Context context) {
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            // A failure is treated as notifications being enabled.
            return true;
        }
    }

    /**
     * 悬浮窗权限状态; granted at install below API 23.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

}
