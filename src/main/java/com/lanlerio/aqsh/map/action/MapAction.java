/*
 * Base for the map toolbar actions: it holds the icon resource and an optional ActionCallback, and
 * leaves execute to subclasses. The two-argument constructor passes a null listener, so subclasses
 * must null-check listener before calling it.
 */
package com.lanlerio.aqsh.map.action;

import android.content.Context;

import com.lanlerio.aqsh.event.RouteHandler;
import com.lanlerio.dawoodwatches.R;

public abstract class MapAction extends RouteHandler {
    private int iconRes;
    protected ActionCallback listener;

    MapAction(Context context, int iconRes) {
        this(context, iconRes, null);
    }

    public void setMode(int type) {
        // Only types 2 and 3 change the icon; any other value leaves it as it was.
        if (type != 2) {
            if (type == 3) {
                iconRes = R.drawable.map_icon_change_device_sigle;
            }
        } else {
            iconRes = R.drawable.map_icon_change_device_mode;
        }
    }

    public int getType() {
        return 0;
    }

    public int getIconRes() {
        return iconRes;
    }

    MapAction(Context context, int iconRes, ActionCallback listener) {
        super(context);

        this.iconRes = iconRes;
        this.listener = listener;
    }

    public abstract void execute();
}
