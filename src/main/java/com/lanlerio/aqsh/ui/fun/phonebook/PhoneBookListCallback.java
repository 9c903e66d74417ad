/*
 * Page-lifecycle callback asked to show items in a RecyclerView inside a SwipeToLoadLayout for a
 * given position.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

public interface PhoneBookListCallback extends PageLifecycle {
  void showItems(RecyclerView mRv, SwipeToLoadLayout mSwipeToLoadLayout, int position);
}
