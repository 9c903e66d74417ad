/*
 * Extends RecyclerView with optional page snapping and a callback that reports the first visible
 * item position each time scrolling stops.
 */
package com.lanlerio.common.wiget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class HorizonSlideRecycleView extends RecyclerView {

    public HorizonSlideRecycleView(Context context) {
        this(context, null);
    }

    public HorizonSlideRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizonSlideRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private OnPageSelectedListener listener;

    public void setSelectedPageChangeListener(OnPageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Passing true adds the idle scroll listener and attaches a new PagerSnapHelper; false does
     * nothing and undoes no earlier call. Call it with true at most once, because attaching a
     * second snap helper throws IllegalStateException while a fling listener is already set.
     */
    public void setSnapEnabled(boolean isSnap) {
        if (isSnap) {
            addOnScrollListener(scrollListener);
            PagerSnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(this);
        }
    }

    /**
     * Reports a page only once scrolling has come to rest and only for a LinearLayoutManager; the
     * position can be NO_POSITION (-1) when no item is visible.
     */
    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    if (listener != null) {
                        listener.onPageSelected(position);
                    }
                }
            }
        }
    };


    public interface OnPageSelectedListener {

        void onPageSelected(int position);
    }
}
