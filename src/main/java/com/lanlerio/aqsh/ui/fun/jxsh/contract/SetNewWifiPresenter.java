package com.lanlerio.aqsh.ui.fun.jxsh.contract;

import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * Presenter for adding a WiFi entry; nickname validation is separate from saving.
 */
public interface SetNewWifiPresenter extends PageLifecycle {

    void validateNickname(String nickname);

    // 保存新的WiFi
    void saveNewWifi(String nickname, JxshEntry entry, String deviceWifiName, int securityType);

}
