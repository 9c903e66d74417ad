/*
 * Callbacks into the saved-network page: a new entry list, a confirmed deletion, and a change in
 * the device's connected network.
 */
package com.lanlerio.aqsh.ui.fun.wifi.contract;

import com.lanlerio.aqsh.data.entity.WifiEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

import java.util.List;

public interface WifiListView extends ActivityOpener {
    void showWifiEntries(List<WifiEntry> list);

    void onWifiDeleted(WifiEntry wifiEntry);

    void onConnectedWifiChanged(WifiEntry wifiEntry);
}
