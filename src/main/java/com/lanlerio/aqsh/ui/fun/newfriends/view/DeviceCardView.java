/*
 * Callbacks through which a navigable screen receives either a list of DeviceCardEntry items or a
 * single entry to display.
 */
package com.lanlerio.aqsh.ui.fun.newfriends.view;

import com.lanlerio.aqsh.data.entity.DeviceCardEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface DeviceCardView  extends ActivityNavigator {
    void showDeviceCards(List<DeviceCardEntry> deviceCardEntries);

    void showDeviceCard(DeviceCardEntry deviceCardEntry);
}
