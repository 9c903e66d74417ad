// Small replacement for SwipeToLoadLayout: a load-more footer is told when loading starts.
package com.aspsine.swipetoloadlayout;

public interface SwipeLoadMoreTrigger {
    void onLoadMore();
}
