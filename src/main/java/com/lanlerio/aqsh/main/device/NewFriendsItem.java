package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class NewFriendsItem extends DeviceMenuItem {

    public NewFriendsItem(Context context) {
        // Uses the four-argument constructor, passing touch_friends_new for both title resources.
        super(context, R.string.touch_friends_new, R.string.touch_friends_new, R.drawable.home_device_ic_newfriends);
    }

    @Override
    public void open() {
        openUrl("SecurityGuard://new_friends");
    }
}
