/*
 * Device menu entry that picks one of four video call routes based on the current device's type,
 * which it checks in a fixed order.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

public class VideoChatItem extends DeviceMenuItem {

    public VideoChatItem(Context context) {
        super(context, R.string.video_chat, R.drawable.main_icon_device_video_chat);
    }

    @Override
    public void onClick() {
        // Reads the device from the application singleton instead of the inherited getDevice().
        Device mDevice = AQSHApplication.getInstance().getCurrentDevice();

        // The first matching check wins, so a device matching several checks takes the earliest
        // route.
        if (DeviceStatusUtils.isRyThree(mDevice) || DeviceStatusUtils.isRyFive(mDevice)) {
            openUrl("SecurityGuard://jf/dial");
        } else if (DeviceStatusUtils.isAnyChat(mDevice)) {
            openUrl("SecurityGuard://security/createAnyVideoChatRoom");
        } else if (DeviceStatusUtils.isRySix(mDevice)) {
            openUrl("SecurityGuard://tx/dial");
        } else {
            // Devices matching none of the checks use the default video chat room.
            openUrl("SecurityGuard://security/createVideoChatRoom");
        }
    }
}
