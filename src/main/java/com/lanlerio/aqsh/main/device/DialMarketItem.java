/*
 * Device menu entry titled with the dial market string that opens the rtos_bp route via openUrl on
 * click.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class DialMarketItem extends DeviceMenuItem {

    public DialMarketItem(Context context) {
        super(context, R.string.ds_dialmarket, R.drawable.home_device_ic_bp);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://rtos_bp");
    }
}
