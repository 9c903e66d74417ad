/*
 * Device menu entry that routes to the device/loveBonus page through the activity router on click;
 * it keeps no state and makes no request.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class LoveBonusItem extends DeviceMenuItem {

    public LoveBonusItem(Context context) {
        super(context, R.string.love_bonus, R.drawable.main_icon_device_love_bonus);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://device/loveBonus");
    }
}
