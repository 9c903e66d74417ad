/*
 * Device menu entry that routes to the device/onOff page through the activity router on click,
 * with no server request first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class OnOffItem extends DeviceMenuItem {

    public OnOffItem(Context context) {
        super(context, R.string.onoff, R.drawable.main_icon_device_onoff);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device/onOff");
    }
}
