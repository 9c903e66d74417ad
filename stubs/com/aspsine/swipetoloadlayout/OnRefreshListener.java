// Small replacement for SwipeToLoadLayout: told when the user pulls the list down to refresh it.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
