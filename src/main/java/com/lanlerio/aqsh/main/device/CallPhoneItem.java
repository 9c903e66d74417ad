/*
 * Device menu entry that opens the device/callPhone page through the base class's openUrl instead
 * of the router directly.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class CallPhoneItem extends DeviceMenuItem {

    public CallPhoneItem(Context context) {
        super(context, R.string.main_home_call_phone, R.drawable.main_icon_device_call_records);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://device/callPhone");
    }
}
