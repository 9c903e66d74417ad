/*
 * Device menu entry that routes to the nightmode page through the activity router on click; it
 * adds no state or checks.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class NightModeItem extends DeviceMenuItem {

    public NightModeItem(Context context) {
        super(context, R.string.night_mode, R.drawable.device_night_mode_icon);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://nightmode");
    }
}
