package com.lanlerio.aqsh.ui.fun.jxsh.contract;

import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * Presenter for adding a WiFi entry; the scan of the watch's networks is separate from saving.
 */
public interface SetNewWifiPresenter extends PageLifecycle {

    void searchWifi(String did);

    // 保存新的WiFi
    void setWifi(String did, JxshEntry entry, String nickname, int iconPosition);

}
