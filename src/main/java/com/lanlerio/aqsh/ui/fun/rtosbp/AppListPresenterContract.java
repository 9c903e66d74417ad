/*
 * Adds the single app-list load call to the RefreshablePage contract.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

public interface AppListPresenterContract extends RefreshablePage {
    void loadAppList();
}
