/*
 * Device menu entry that chooses between two cloud album routes based on the current device.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

public class CloudAlbumItem extends DeviceMenuItem {

    public CloudAlbumItem(Context context) {
        super(context, R.string.cloud_album, R.drawable.home_device_ic_cloud_album);
    }

    @Override
    public void onClick() {
        // Devices reporting alternate mode get the combined album and photo wall page; every other
        // device gets the plain album.
        if (DeviceStatusUtils.hasAlternateMode(getDevice())) {
            Routers.open(getContext(), "SecurityGuard://cloud_album_and_photowall");
        } else {
            Routers.open(getContext(), "SecurityGuard://cloud_album");
        }
    }
}
