// Small replacement for SwipeToLoadLayout: told when the user pulls the list up to load more.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
