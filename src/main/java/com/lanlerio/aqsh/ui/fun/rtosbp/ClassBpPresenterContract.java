/*
 * Adds to RefreshablePage the paged list load for one class.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

public interface ClassBpPresenterContract extends RefreshablePage {
    void loadClassBpList(int classId, boolean isLoadMore);
}
