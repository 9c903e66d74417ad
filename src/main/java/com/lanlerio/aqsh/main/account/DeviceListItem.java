package com.lanlerio.aqsh.main.account;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

/**
 * Account menu entry that opens the device/list route, although it lives in account.
 */
public class DeviceListItem extends AccountMenuItem {

    public DeviceListItem(Context context) {
        super(context, R.string.device_list, R.drawable.me_icon_personal_device_list);
    }

    @Override
    public void onSelect() {
        Routers.open(getContext(), "SecurityGuard://device/list");
    }
}
