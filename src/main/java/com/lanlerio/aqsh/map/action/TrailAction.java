/*
 * Opens the device/trail route with the activity router; it is built without a listener, so it
 * never calls ActionCallback.
 */
package com.lanlerio.aqsh.map.action;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class TrailAction extends MapAction {
    public TrailAction(Context context) {
        super(context, R.drawable.map_icon_device_trail);
    }


    @Override
    public void execute() {
        Routers.open(getContext(), "SecurityGuard://device/trail");
    }
}
