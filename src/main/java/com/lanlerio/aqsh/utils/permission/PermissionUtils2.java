/*
 * Answers whether fine location access is currently granted to the app, by comparing the runtime
 * check with PackageManager.PERMISSION_GRANTED; it never requests the permission.
 */
package com.lanlerio.aqsh.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils2 {


    /**
     * 判断Manifest.permission.ACCESS_FINE_LOCATION.定位权限有没有打开
     */
    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }



}
