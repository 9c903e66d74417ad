/*
 * Page-lifecycle contract for obtaining a device's settings; SettingPresenter implements
 * loadSetting and findSetting.
 */
package com.lanlerio.aqsh.ui.setting.presenter;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

/**
 * 统一设置的接口。
 */
public interface SettingView extends PageLifecycle {

    void loadSetting(Device device);

    void findSetting(Device device);
}
