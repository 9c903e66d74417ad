package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Device menu entry labeled security_title; opens the device/security route with no extras.
 */
public class SecurityItem extends DeviceMenuItem {

    public SecurityItem(Context context) {
        super(context, R.string.security_title, R.drawable.main_icon_device_jxsh);
    }

    @Override
    public void open() {
        Routers.open(getContext(), "SecurityGuard://device/security");
    }
}
