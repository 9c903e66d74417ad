/*
 * Device menu entry that opens the love_sport route via the base class's openUrl when clicked.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class LoveSportItem extends DeviceMenuItem {

    public LoveSportItem(Context context) {
        super(context, R.string.love_sport, R.drawable.home_device_ic_love_sport);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://love_sport");
    }
}
