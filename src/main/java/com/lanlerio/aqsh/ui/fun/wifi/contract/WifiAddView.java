/*
 * Callbacks the add-network presenter makes into its page: a fresh scan result list, and the
 * outcome of a send.
 */
package com.lanlerio.aqsh.ui.fun.wifi.contract;

import com.lanlerio.aqsh.data.entity.WifiEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

import java.util.List;

public interface WifiAddView extends ActivityOpener {
    void showWifiList(List<WifiEntry> wifiEntries);

    void onConnectResult(WifiEntry wifiEntry, boolean canConfig);
}
