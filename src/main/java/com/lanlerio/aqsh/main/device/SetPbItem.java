package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class SetPbItem extends DeviceMenuItem {

    public SetPbItem(Context context) {
        super(context, R.string.set_pb, R.drawable.main_icon_device_set_pb);
    }

    @Override
    public void open() {
        // Opens the set/pb route; the string must match a route the router knows.
        Routers.open(getContext(), "SecurityGuard://set/pb");
    }
}
