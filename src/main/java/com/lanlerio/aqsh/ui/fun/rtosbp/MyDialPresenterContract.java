package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.ui.common.core.RefreshablePage;

/**
 * Adds to RefreshablePage the paged load for the dial list.
 */
public interface MyDialPresenterContract extends RefreshablePage {
    void loadMyDialList(boolean isLoadMore);
}
