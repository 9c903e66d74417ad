/*
 * Device menu entry that opens the device/alarmInfo route for the message center.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class MessageCenterItem extends DeviceMenuItem {

    public MessageCenterItem(Context context) {
        super(context, R.string.message_center, R.drawable.main_icon_device_msg_normal);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://device/alarmInfo");
    }

    /**
     * Priority 2, above WechatItem's 1 and the base default of 0.
     */
    @Override
    public int getPriority() {
        return 2;
    }
}
