/*
 * Page view that receives setting results: showSetting with a loaded setting, showError when a
 * remote lookup fails.
 */
package com.lanlerio.aqsh.ui.setting.presenter;

import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.ui.common.core.PageView;

/**
 * 统一设置的数据
 */

public interface SettingLoadView extends PageView {


    void showSetting(Setting setting);

    void showError(Throwable e);
}
