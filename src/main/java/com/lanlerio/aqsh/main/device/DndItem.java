/*
 * Device menu entry that supplies dnd2 as its title with dnd as the fallback, and opens the
 * device/dnd route on click.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class DndItem extends DeviceMenuItem {

    public DndItem(Context context) {
        super(context, R.string.dnd2, R.string.dnd, R.drawable.main_icon_device_dnd);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://device/dnd");
    }
}
