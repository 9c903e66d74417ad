package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class AppControlItem extends DeviceMenuItem {

    public AppControlItem(Context context) {
        super(context, R.string.fun_app_control, R.drawable.home_device_ic_app_control);
    }

    @Override
    public void open() {
        // The path is top-level app_control, not under device/ like most entries.
        openUrl("SecurityGuard://app_control");
    }
}
