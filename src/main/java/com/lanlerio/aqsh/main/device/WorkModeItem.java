/*
 * Device menu entry that opens the device/workmode route via the base class's openUrl when
 * clicked.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class WorkModeItem extends DeviceMenuItem {

    public WorkModeItem(Context context) {
        super(context, R.string.setting_workmode, R.drawable.main_icon_device_workmode);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://device/workmode");
    }
}
