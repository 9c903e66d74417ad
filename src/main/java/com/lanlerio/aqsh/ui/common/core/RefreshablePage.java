/*
 * Page lifecycle handler that also acts as the SwipeToLoadLayout refresh and load-more listener.
 */
package com.lanlerio.aqsh.ui.common.core;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;

public interface RefreshablePage extends PageLifecycle, OnRefreshListener, OnLoadMoreListener {
    @Override
    void onRefresh();

    @Override
    void onLoadMore();
}
