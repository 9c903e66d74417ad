/*
 * Page view exposing a SwipeToLoadLayout, plus a setRefreshing2 call that takes a boolean.
 */
package com.lanlerio.aqsh.view2;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.aqsh.ui.common.core.PageView;

public interface RefreshView extends PageView {
    SwipeToLoadLayout getSwipeLayout();

    void setRefreshing2(boolean b);
}
