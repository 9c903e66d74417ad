package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

public class TempItem extends DeviceMenuItem {

    public TempItem(Context context) {
        super(context, R.string.temp_title, R.drawable.main_icon_device_temp);
        // Runs once at construction, after the superclass constructor has finished.
        updateIcon(4);
    }

    @Override
    public void open() {
        if(DeviceStatusUtils.isBtTwo(getDevice())){
            Routers.open(getContext(), "SecurityGuard://tempMeasure");
        }else{
            Routers.open(getContext(), "SecurityGuard://temp");
        }
    }
}
