// Small replacement for BaseRecyclerViewAdapterHelper: a swipe callback for ItemTouchHelperEx that slides
// one child of the row (given by id) sideways to uncover the menu views that lie beyond its width, and
// lets it rest fully open or closed when the finger lifts.
package com.chad.library.adapter.base.callback;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.util.ItemTouchHelperEx;

public class a extends ItemTouchHelperEx.i_2 {

    private final int slideViewId;
    private float startScroll = -1;

    public a(int dragDirs, int swipeDirs, int slideViewId) {
        super(dragDirs, swipeDirs);
        this.slideViewId = slideViewId;
    }

    @Override
    public boolean z(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void v(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View slide = viewHolder.itemView.findViewById(slideViewId);
        if (slide == null) {
            return;
        }
        if (startScroll < 0) {
            startScroll = slide.getScrollX();
        }
        int scroll = (int) (startScroll - dX);
        scroll = Math.max(0, Math.min(scroll, menuWidth(slide)));
        slide.scrollTo(scroll, 0);
    }

    @Override
    public void f(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        startScroll = -1;
        View slide = viewHolder.itemView.findViewById(slideViewId);
        if (slide == null) {
            return;
        }
        int menuWidth = menuWidth(slide);
        slide.scrollTo(slide.getScrollX() > menuWidth / 2 ? menuWidth : 0, 0);
    }

    /** Width of the children that lie beyond the slide view's right edge. */
    private static int menuWidth(View slide) {
        if (!(slide instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) slide;
        int right = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            right = Math.max(right, group.getChildAt(i).getRight());
        }
        return Math.max(0, right - group.getWidth());
    }
}
