/*
 * Reports single-mode selection through onSingleModeSelected when a listener was given, and
 * returns type 1 from getType.
 */
package com.lanlerio.aqsh.map.action;

import android.content.Context;

import com.lanlerio.dawoodwatches.R;

public class SingleDeviceAction extends MapAction {
    public SingleDeviceAction(Context context, ActionCallback listener) {
        super(context, R.drawable.map_icon_change_device_sigle, listener);
    }

    @Override
    public void execute() {
        if(listener != null) {
            listener.onSingleModeSelected();
        }
    }

    @Override
    public int getType() {
        return 1;
    }
}
