/*
 * Grid layout manager whose vertical scrolling is fixed when it is built; passing false makes the
 * RecyclerView refuse to scroll vertically.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {
   private boolean verticalScrollEnabled = false;

    public CustomGridLayoutManager (Context context, int spanCount, boolean verticalScrollEnabled) {
        super(context, spanCount);
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
      return verticalScrollEnabled;
    }
}
