/*
 * Device menu entry for the voice listener that opens the device/monitor route via openUrl on
 * click.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class VoiceListenerItem extends DeviceMenuItem {

    public VoiceListenerItem(Context context) {
        super(context, R.string.setting_voice_listener, R.drawable.main_icon_device_monitor);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://device/monitor");
    }
}
