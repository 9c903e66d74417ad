/*
 * Device menu entry that routes to the device/profile page through the activity router on click,
 * with no server request first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class ProfileItem extends DeviceMenuItem {

    public ProfileItem(Context context) {
        super(context, R.string.profile_title, R.drawable.main_icon_device_profile);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device/profile");
    }
}
