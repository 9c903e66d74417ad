package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class SosItem extends DeviceMenuItem {

    public SosItem(Context context) {
        super(context, R.string.setting_sos, R.drawable.main_icon_device_sos);
    }

    @Override
    public void open() {
        // Goes through the base class's openUrl rather than calling Routers directly.
        openUrl("SecurityGuard://device/sos");
    }
}
