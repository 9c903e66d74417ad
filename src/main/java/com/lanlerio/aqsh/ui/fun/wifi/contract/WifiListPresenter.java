/*
 * Presenter contract for the saved-network page: reload a device's stored networks, delete or
 * connect one, and ask which network the device currently uses.
 */
package com.lanlerio.aqsh.ui.fun.wifi.contract;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.WifiEntry;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface WifiListPresenter extends PageLifecycle {
    void refreshWifiList(Device device);

    void deleteWifi(WifiEntry wifiEntry, Device device);

    void connectWifi(Device device, WifiEntry wifiEntry, String name, String password);

    void queryConnectedWifi(Device device);
}
