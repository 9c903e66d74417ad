/*
 * Account menu entry that shows a DeviceQrCodeFragment dialog, with a null tag, when selected.
 */
package com.lanlerio.aqsh.main.account;

import android.content.Context;

import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.deviceinfo.fragment.DeviceQrCodeFragment;
import com.lanlerio.dawoodwatches.R;

public class DeviceInfoItem extends AccountMenuItem {

    public DeviceInfoItem(Context context) {
        super(context, R.string.device_info, R.drawable.icon_device_info);
    }

    @Override
    public void onSelect() {
        // Showing the fragment needs a support fragment manager, so when the context is not a
        // BaseActivity, selecting does nothing.
        if(getContext() instanceof BaseActivity){
            new DeviceQrCodeFragment().show(((BaseActivity) getContext()).getSupportFragmentManager(), null);
        }
    }
}
