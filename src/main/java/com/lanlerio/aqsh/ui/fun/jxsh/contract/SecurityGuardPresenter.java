/*
 * Presenter contract for the guard page: loads a device's alarm and its saved entries separately.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.contract;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface SecurityGuardPresenter extends PageLifecycle {

    // 获取告警信息
    void loadAlarm(Device device);

    // 加载设置过的WiFi列表
    void loadEntries(Device device);
}
