/*
 * Device menu entry that builds an app URI with path device/remoteShutdown and PARAM set to 1
 * through AppUriBuilder, then passes it to the inherited openUri.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.dawoodwatches.R;

public class FactoryResetItem extends DeviceMenuItem {

    public FactoryResetItem(Context context) {
        super(context, R.string.factory_default1, R.drawable.home_device_ic_factory_default);
    }

    @Override
    public void open() {
        openUri(AppUriBuilder.create().setPath("device/remoteShutdown").addParam("PARAM", 1).build());
    }
}
