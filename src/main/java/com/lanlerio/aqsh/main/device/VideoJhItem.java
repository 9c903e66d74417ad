/*
 * Device menu entry that opens the video_jh route via openUrl when clicked, with no checks.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class VideoJhItem extends DeviceMenuItem {

    public VideoJhItem(Context context) {
        super(context, R.string.video_jh, R.drawable.home_device_ic_video_jh);
    }

    @Override
    public void onClick() {
        openUrl("SecurityGuard://video_jh");
    }
}
