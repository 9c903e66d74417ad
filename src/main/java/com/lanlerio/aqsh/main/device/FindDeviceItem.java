package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Device menu entry; selecting it opens the findWatch route under the SecurityGuard scheme.
 */
public class FindDeviceItem extends DeviceMenuItem {

    public FindDeviceItem(Context context) {
        super(context, R.string.find_device, R.drawable.main_icon_device_find);
    }

    @Override
    public void open() {
        Routers.open(getContext(), "SecurityGuard://device/findWatch");
    }
}
