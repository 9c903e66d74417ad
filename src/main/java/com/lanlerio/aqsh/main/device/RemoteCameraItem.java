/*
 * Device menu entry for the remote camera that routes to device/removeCamera through the activity
 * router on click, with no request first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class RemoteCameraItem extends DeviceMenuItem {

    public RemoteCameraItem(Context context) {
        super(context, R.string.remote_camera, R.drawable.main_icon_device_remote_camera);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device/removeCamera");
    }
}
