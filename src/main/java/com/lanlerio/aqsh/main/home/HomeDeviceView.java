/*
 * Declares what a home-screen device page must accept from its controller: device position, signal
 * level, online status, switch settings and alarm lists, plus hiding the empty view and wiping
 * shown data.
 */
package com.lanlerio.aqsh.main.home;

import com.lanlerio.aqsh.data.entity.DevicePosition;
import com.lanlerio.common.bean.AlarmInfoItem;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;
import com.lanlerio.securitysdk.response.FindDeviceSwitchResponse;

import java.util.List;

public interface HomeDeviceView extends ActivityOpener {
    void showPosition(DevicePosition position);

    void showSignal(int signal);

    void hideEmptyView();

    void showDeviceSwitch(FindDeviceSwitchResponse.DeviceSwitchInfo settings);

    void clearData();

    void showAlarms(List<AlarmInfoItem> data);

    void showOnlineStatus(int status);
}
