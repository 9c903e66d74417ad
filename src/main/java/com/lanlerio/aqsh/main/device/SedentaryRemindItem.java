package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class SedentaryRemindItem extends DeviceMenuItem {

    public SedentaryRemindItem(Context context) {
        super(context, R.string.sedentary_remind, R.drawable.home_device_ic_jz);
    }

    @Override
    public void open() {
        // Opens the SedentaryRemind path exactly as spelled, through the base openUrl.
        openUrl("SecurityGuard://SedentaryRemind");
    }

}
