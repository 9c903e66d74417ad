/*
 * Device menu entry that routes to the device_fr page through the activity router on click; it has
 * no other behaviour of its own.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class DeviceFrItem extends DeviceMenuItem {

    public DeviceFrItem(Context context) {
        super(context, R.string.device_fr, R.drawable.home_device_ic_fr);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device_fr");
    }
}
