/*
 * Device menu entry that opens the volumeControl route via the base class's openUrl when clicked.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class VolumeControlItem extends DeviceMenuItem {

    public VolumeControlItem(Context context) {
        super(context, R.string.volume_control, R.drawable.home_device_ic_vc);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://volumeControl");
    }
}
