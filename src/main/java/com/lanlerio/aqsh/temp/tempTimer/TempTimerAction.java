/*
 * Contract the timer screen calls on its presenter: load the current device's timer entries, or
 * upload one entry.
 */
package com.lanlerio.aqsh.temp.tempTimer;

import com.lanlerio.aqsh.data.entity.BTTimerMeasureEntry;
import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

public interface TempTimerAction extends RefreshablePage {

    void loadEntries();

    /**
     * 网络请求 设置
     *
     * @param revertOnFailure 失败时是否恢复开关状态
     */
    void saveEntry(BTTimerMeasureEntry entry, boolean revertOnFailure);
}
