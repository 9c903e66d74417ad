/*
 * Screen side of the app list: it receives the loaded entries, or null when loading fails.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.DialAllClassEntry;
import com.lanlerio.aqsh.ui.common.core.ActivityNavigator;

import java.util.List;

public interface AppListView extends ActivityNavigator {
    void showAppList(List<DialAllClassEntry> data);
}
