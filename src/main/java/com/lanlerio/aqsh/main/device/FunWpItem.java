/*
 * Device menu entry that opens the bd_wp_first route via openUrl when clicked, with no other
 * logic.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class FunWpItem extends DeviceMenuItem {

    public FunWpItem(Context context) {
        super(context, R.string.fun_wp, R.drawable.home_device_ic_wp);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://bd_wp_first");
    }
}
