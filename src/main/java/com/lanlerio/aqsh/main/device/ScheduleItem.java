/*
 * Device menu entry that routes to the device/newschedule page through the activity router on
 * click, with no server request first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class ScheduleItem extends DeviceMenuItem {

    public ScheduleItem(Context context) {
        super(context, R.string.schedule, R.drawable.main_icon_device_schedule);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device/newschedule");
    }
}
