/*
 * Device menu entry that routes to the device/wifi page through the activity router on click, with
 * no server request first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class WifiItem extends DeviceMenuItem {

    public WifiItem(Context context) {
        super(context, R.string.wifi_settings, R.drawable.main_icon_device_wifi);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device/wifi");
    }
}
