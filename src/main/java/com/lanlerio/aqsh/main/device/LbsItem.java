package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class LbsItem extends DeviceMenuItem {

    public LbsItem(Context context) {
        super(context, R.string.lbs_title, R.drawable.main_icon_home_device_location);
    }

    @Override
    public void open() {
        // Opens device/LBS through openUrl; the path is written in upper case.
        openUrl("SecurityGuard://device/LBS");
    }
}
