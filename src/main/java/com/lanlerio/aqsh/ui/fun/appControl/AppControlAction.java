/*
 * Presenter contract for the app control page: saving one app's switch and loading the list.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface AppControlAction extends PageLifecycle {
    // 设置单个APP监管开关状态
    void saveAppOpen(String uid, int open);

    // 获取APP列表数据
    void loadAppList();
}
