/*
 * Device menu entry that opens the device/phoneBook route via the base class's openUrl when
 * clicked.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class PhoneBookItem extends DeviceMenuItem {

    public PhoneBookItem(Context context) {
        super(context, R.string.phone_book, R.drawable.main_icon_device_telephone_box);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://device/phoneBook");
    }
}
