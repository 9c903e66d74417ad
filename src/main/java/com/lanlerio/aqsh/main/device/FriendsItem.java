package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Device menu entry for friends; NewFriendsItem is a separate entry with its own route.
 */
public class FriendsItem extends DeviceMenuItem {

    public FriendsItem(Context context) {
        super(context, R.string.touch_friends, R.drawable.main_icon_device_friends);
    }

    @Override
    public void open() {
        Routers.open(getContext(), "SecurityGuard://device/friends");
    }
}
