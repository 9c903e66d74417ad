package com.lanlerio.aqsh.main.device;

import android.content.Context;
import android.content.Intent;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class DragReminderItem extends DeviceMenuItem {

    public DragReminderItem(Context context) {
        super(context, R.string.drag_reminder, R.drawable.main_icon_device_takepills);
    }

    @Override
    public void open() {
        Intent intent = Routers.resolve(getContext(), "SecurityGuard://device/clock");
        // The value is put as a byte, so the receiver must read it with getByteExtra; getIntExtra
        // would return its default.
        intent.putExtra("key_type", (byte) 1);
        getContext().startActivity(intent);
    }
}
