package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class HealthItem extends DeviceMenuItem {

    public HealthItem(Context context) {
        super(context, R.string.health, R.drawable.main_icon_device_health);
    }

    @Override
    public void open() {
        // Opens device/health with no extras; only the route string is passed.
        Routers.open(getContext(), "SecurityGuard://device/health");
    }
}
