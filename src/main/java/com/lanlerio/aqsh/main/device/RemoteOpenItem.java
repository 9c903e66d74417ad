/*
 * Device menu entry that reuses the device/remoteShutdown route, built with AppUriBuilder and a
 * PARAM of 2, rather than a route of its own.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.dawoodwatches.R;

public class RemoteOpenItem extends DeviceMenuItem {

    public RemoteOpenItem(Context context) {
        super(context, R.string.app_remote_open, R.drawable.main_icon_device_remote_open);
    }

    @Override
    public void onClick() {
        openUri(AppUriBuilder.create().setPath("device/remoteShutdown").addParam("PARAM", 2).build());
    }
}
