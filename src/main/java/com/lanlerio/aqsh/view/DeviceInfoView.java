/*
 * Page contract that shows a device's avatar bitmap and its id, nickname, age, model and IMEI.
 */
package com.lanlerio.aqsh.view;

import android.graphics.Bitmap;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface DeviceInfoView extends PageLifecycle {
    void showAvatar(Bitmap bitmap);

    void showDeviceInfo(String did, String nickname, byte age, String deviceModel, String imei);

}
