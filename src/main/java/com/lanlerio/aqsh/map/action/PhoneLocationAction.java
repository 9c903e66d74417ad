/*
 * Checks whether the phone can currently locate. If it can, onLocationEnabled is called. If it
 * cannot, an alert is shown whose confirm button opens the location settings, and the listener is
 * not called on this run.
 */
package com.lanlerio.aqsh.map.action;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.LocationChecker;
import com.lanlerio.dawoodwatches.R;

public class PhoneLocationAction extends MapAction {
    public PhoneLocationAction(Context context, ActionCallback callback) {
        super(context, R.drawable.map_icon_phone_position, callback);
    }

    @Override
    public void execute() {
        FragmentActivity activity = getFragmentActivity();
        // A null activity ends execute silently, with neither the dialog nor the callback.
        if (activity == null) {
            return;
        }
        // 检测定位服务是否开启
        if (!LocationChecker.canLocate(getContext())) {
            SgAlertDialog.newInstance(getContext().getResources().getString(R.string.open_location_tips),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeviceUtils.openLocationSettings(getFragmentActivity());
                        }
                    })
                    .setTextGravity(1)
                    .setEnsureText(R.string.go_setting)
                    .show(activity.getSupportFragmentManager(), "");
        } else {
            // Actions built without a listener skip the callback.
            if(listener != null) {
                listener.onLocationEnabled();
            }
        }
    }
}
