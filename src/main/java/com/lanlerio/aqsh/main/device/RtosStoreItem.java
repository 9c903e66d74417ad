/*
 * Device menu entry that opens the rtosStore route via openUrl when clicked, with no query first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class RtosStoreItem extends DeviceMenuItem {

    public RtosStoreItem(Context context) {
        super(context, R.string.app_store2, R.drawable.device_app_store_icon_2);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://rtosStore");
    }
}
