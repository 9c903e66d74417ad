/*
 * Device menu entry whose click routes straight to the apn/set page through the activity router,
 * with no server call first.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.dawoodwatches.R;

public class ApnSetItem extends DeviceMenuItem {

    public ApnSetItem(Context context) {
        super(context, R.string.apn_set_title, R.drawable.icon_apn_set);
    }

    @Override
    public void onClick() {
        Routers.open(getContext(), "SecurityGuard://apn/set");
    }
}
