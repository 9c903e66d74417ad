package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class UseLengthItem extends DeviceMenuItem {

    public UseLengthItem(Context context) {
        super(context, R.string.use_length_title, R.drawable.use_length_ic_logo);
    }

    @Override
    public void open() {
        // The path is spelled device_use_lenth and must match the route exactly as written.
        openUrl("SecurityGuard://device_use_lenth");
    }
}
