/*
 * Device menu entry that routes to the remote/record page through the activity router on click,
 * without querying the server first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class RemoteRecordItem extends DeviceMenuItem {

    public RemoteRecordItem(Context context) {
        super(context, R.string.remote_record, R.drawable.main_icon_device_remote_record);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://remote/record");
    }
}
