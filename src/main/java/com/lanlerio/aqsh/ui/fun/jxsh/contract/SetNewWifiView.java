/*
 * View contract for the add page: it shows a list of networks, or an empty state instead.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityOpener;

import java.util.List;

public interface SetNewWifiView extends ActivityOpener {

    // 显示WiFi列表
    void showWifiList(List<JxshEntry> entries);

    // 展示空集合
    void showEmpty();

}
