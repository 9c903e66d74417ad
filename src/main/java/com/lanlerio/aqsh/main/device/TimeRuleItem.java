package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class TimeRuleItem extends DeviceMenuItem {

    public TimeRuleItem(Context context) {
        super(context, R.string.fun_ts, R.drawable.home_device_ic_ts);
    }

    @Override
    public void open() {
        // Opens the top-level time_rule path through the base class's openUrl.
        openUrl("SecurityGuard://time_rule");
    }
}
