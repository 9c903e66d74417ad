/*
 * Presenter contract for the saved-entries page: it loads or refreshes a device's entry list and
 * deletes single entries, on top of refreshable page behaviour.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

public interface SetWifiPresenter extends RefreshablePage {

    // 请求所有WiFi
    void loadWifiList(Device device);

    // 刷新WiFi数据
    void refreshWifiList(Device device);

    // 删除WiFi
    void deleteWifi(JxshEntry entry);
}
