/*
 * Device menu entry that routes to the auto_jt page through the activity router on click, skipping
 * any server check.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class AutoJtItem extends DeviceMenuItem {

    public AutoJtItem(Context context) {
        super(context, R.string.app_auto_jt2, R.drawable.home_device_ic_aa);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://auto_jt");
    }
}
