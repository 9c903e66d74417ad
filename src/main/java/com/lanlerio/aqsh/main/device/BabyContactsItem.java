/*
 * Device menu entry that opens the baby contacts page by routing device/babyContact on click, with
 * no state or request of its own.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class BabyContactsItem extends DeviceMenuItem {

    public BabyContactsItem(Context context) {
        super(context, R.string.baby_contacts, R.drawable.main_icon_device_white);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device/babyContact");
    }
}
