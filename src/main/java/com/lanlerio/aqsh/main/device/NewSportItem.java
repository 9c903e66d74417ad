/*
 * Device menu entry that routes to the new_sport page through the activity router on click,
 * without any server request first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class NewSportItem extends DeviceMenuItem {

    public NewSportItem(Context context) {
        super(context, R.string.new_sport, R.drawable.home_device_ic_sport);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://new_sport");
    }
}
