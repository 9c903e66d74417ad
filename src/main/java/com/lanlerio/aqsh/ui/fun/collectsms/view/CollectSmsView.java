/*
 * Callbacks the collect-SMS presenter drives: one delivers fetched SMS entries, the other reports
 * a saved setting.
 */
package com.lanlerio.aqsh.ui.fun.collectsms.view;

import com.lanlerio.aqsh.data.entity.CollectSmsListDataEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface CollectSmsView extends ActivityNavigator {
    void showSmsList(List<CollectSmsListDataEntry> data);

    void onSettingUpdated();
}
