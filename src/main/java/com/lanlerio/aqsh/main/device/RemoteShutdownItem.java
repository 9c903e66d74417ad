/*
 * Device menu entry that opens device/remoteShutdown with no parameter, unlike RemoteOpenItem,
 * which adds PARAM 2.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class RemoteShutdownItem extends DeviceMenuItem {

    public RemoteShutdownItem(Context context) {
        super(context, R.string.remote_shutdown, R.drawable.main_icon_device_remote_shutdown);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://device/remoteShutdown");
    }
}
