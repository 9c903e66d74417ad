package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Device menu entry labeled toggle_settings that opens the device/toggleSetting route with no
 * extras.
 */
public class ToggleSettingsItem extends DeviceMenuItem {

    public ToggleSettingsItem(Context context) {
        super(context, R.string.toggle_settings, R.drawable.main_icon_device_switch);
    }

    @Override
    public void open() {
        Routers.open(getContext(), "SecurityGuard://device/toggleSetting");
    }
}
