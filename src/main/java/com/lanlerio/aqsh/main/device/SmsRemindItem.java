package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Device menu entry for message reminders; opens the device/smsSetting route.
 */
public class SmsRemindItem extends DeviceMenuItem {

    public SmsRemindItem(Context context) {
        super(context, R.string.message_remind, R.drawable.main_icon_device_sms_notify);
    }

    @Override
    public void open() {
        Routers.open(getContext(), "SecurityGuard://device/smsSetting");
    }
}
