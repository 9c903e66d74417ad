/*
 * Device menu entry that routes to the device/falls page through the activity router on click,
 * without querying the server first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class FallsItem extends DeviceMenuItem {

    public FallsItem(Context context) {
        super(context, R.string.remind_falls_heart, R.drawable.main_icon_device_falls);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device/falls");
    }
}
