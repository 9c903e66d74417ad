package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class TimezoneItem extends DeviceMenuItem {

    public TimezoneItem(Context context) {
        // The fully qualified R is the imported class; the icon reuses setting_language.
        super(context, com.lanlerio.dawoodwatches.R.string.timezone_selection, com.lanlerio.dawoodwatches.R.drawable.setting_language);
    }

    @Override
    public void open() {
        Routers.open(getContext(), "SecurityGuard://setting/timezone");
    }
}
