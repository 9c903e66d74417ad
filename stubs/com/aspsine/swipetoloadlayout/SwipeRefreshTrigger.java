// Small replacement for SwipeToLoadLayout: a refresh header is told when refreshing starts.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
