/*
 * Presenter contract for the add-network page: scan the networks a device sees, then send a chosen
 * one to it.
 */
package com.lanlerio.aqsh.ui.fun.wifi.contract;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.WifiEntry;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface WifiAddPresenter extends PageLifecycle {
    void connectWifi(Device device, WifiEntry wifiEntry, String name, String password);

    void scanWifi(Device device);
}
