// Small replacement for BaseRecyclerViewAdapterHelper: an adapter whose rows carry a slide-out menu
// (opened by an ItemTouchHelperEx with callback.a). A row that leaves the screen is closed again.
package com.chad.library.adapter.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

public abstract class BaseSwipeMenuQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseSwipeMenuQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public void onViewRecycled(@NonNull K holder) {
        super.onViewRecycled(holder);
        close(holder.itemView);
    }

    private static void close(View view) {
        if (view.getScrollX() != 0) {
            view.scrollTo(0, 0);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                close(group.getChildAt(i));
            }
        }
    }
}
