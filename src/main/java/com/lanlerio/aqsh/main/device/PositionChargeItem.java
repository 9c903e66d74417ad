/*
 * Device menu entry that opens the position_charge route via openUrl when clicked, with no checks
 * of its own.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class PositionChargeItem extends DeviceMenuItem {

    public PositionChargeItem(Context context) {
        super(context, R.string.position_charge, R.drawable.main_icon_device_position_charge);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://position_charge");
    }
}
