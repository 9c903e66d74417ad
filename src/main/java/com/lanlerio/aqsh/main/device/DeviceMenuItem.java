/*
 * Base for the device menu entries: each one holds a title resource with a fallback, an icon
 * resource and a priority, and turns a click into navigation through RouteHandler.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.lanlerio.aqsh.event.RouteHandler;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

public abstract class DeviceMenuItem extends RouteHandler {

    private int titleRes;
    private int defaultTitleRes;
    private int iconRes;

    DeviceMenuItem(Context context, int titleRes, int defaultTitleRes, int iconRes) {
        super(context);

        this.titleRes = titleRes;
        this.defaultTitleRes = defaultTitleRes;
        this.iconRes = iconRes;
    }

    /**
     * Only the value 4 swaps the icon, picking one of two temperature drawables by device type;
     * any other value keeps the current icon.
     */
    void updateIcon(int temperature) {
        if (temperature == 4) {
            if (DeviceStatusUtils.isBtTwo(getDevice())) {
                iconRes = R.drawable.home_icon_new_temp;
            } else {
                iconRes = R.drawable.ic_device_temp;
            }
        }
    }

    public int getPriority() {
        return 0;
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * A titleRes of 0 falls back to defaultTitleRes; DndItem, for example, passes dnd2 as the
     * title and dnd as the fallback.
     */
    public int getTitleRes() {
        return titleRes == 0 ? defaultTitleRes : titleRes;
    }

    /**
     * Uses the same id as both the title and its fallback.
     */
    DeviceMenuItem(Context context, int titleRes, int iconRes) {
        this(context, titleRes, titleRes, iconRes);
    }

    /**
     * Items that write open() are opened through it; the others override onClick().
     */
    public void onClick() {
        open();
    }

    /**
     * Empty by default, so an item that overrides neither open() nor onClick() does nothing when
     * clicked.
     */
    public void open() {
    }
}
