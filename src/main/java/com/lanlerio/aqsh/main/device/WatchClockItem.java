/*
 * Device menu entry that routes to the device/clock page through the activity router on click,
 * with no server request first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class WatchClockItem extends DeviceMenuItem {

    public WatchClockItem(Context context) {
        super(context, R.string.watch_clock, R.drawable.main_icon_device_clock);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device/clock");
    }
}
