/*
 * Returns true when PermissionUtils2 reports that the app's notifications are off.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;

/**
 * Whether the user has switched off what the video room check needs: the app's notifications.
 */
public class PermissionHelper {

    public static boolean isDenied(Context context) {
        return !PermissionUtils2.areNotificationsEnabled(context);
    }
}
