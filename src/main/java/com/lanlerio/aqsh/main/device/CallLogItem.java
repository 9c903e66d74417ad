package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class CallLogItem extends DeviceMenuItem {

    public CallLogItem(Context context) {
        super(context, R.string.call_log, R.drawable.home_device_ic_call_log);
    }

    @Override
    public void open() {
        openUrl("SecurityGuard://call_log");
    }
}
