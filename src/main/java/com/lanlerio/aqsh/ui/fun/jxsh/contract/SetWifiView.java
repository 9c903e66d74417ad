/*
 * View contract for the saved-entries page: it replaces the whole list or redraws a single entry.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.ActionPage;

import java.util.List;

public interface SetWifiView extends ActionPage {

    // 展示WiFi列表
    void showWifiList(List<JxshEntry> entries);

    // 更新某个WiFi
    void showWifi(JxshEntry entry);

}
