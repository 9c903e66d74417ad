/*
 * Device menu entry that opens the device/chat route via openUrl when clicked.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class WechatItem extends DeviceMenuItem {

    public WechatItem(Context context) {
        super(context, R.string.wechat, R.drawable.main_icon_device_wechat);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://device/chat");
    }

    /**
     * Priority 1: above the default of 0 and below MessageCenterItem's 2.
     */
    @Override
    public int getPriority() {
        return 1;
    }
}
