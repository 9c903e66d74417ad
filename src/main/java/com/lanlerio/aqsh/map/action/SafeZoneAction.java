/*
 * Opens the device/safeZone route with the activity router; it is built without a listener, so it
 * never calls ActionCallback.
 */
package com.lanlerio.aqsh.map.action;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class SafeZoneAction extends MapAction {
    public SafeZoneAction(Context context) {
        super(context, R.drawable.map_icon_device_zone);
    }

    @Override
    public void execute() {
        Routers.open(getContext(), "SecurityGuard://device/safeZone");
    }
}
