// Small replacement for BaseRecyclerViewAdapterHelper: a RecyclerView touch listener that turns taps and
// long presses on the rows of a BaseQuickAdapter into calls: k = child view click, l = child view long
// press (children registered with BaseViewHolder.addOnClickListener / addOnLongClickListener),
// m = row click, n = row long press.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Set;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public abstract void k(BaseQuickAdapter adapter, View view, int position);

    public abstract void l(BaseQuickAdapter adapter, View view, int position);

    public abstract void m(BaseQuickAdapter adapter, View view, int position);

    public abstract void n(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    dispatch(event, false);
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    dispatch(event, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void dispatch(MotionEvent event, boolean longPress) {
        RecyclerView rv = recyclerView;
        if (rv == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        View child = rv.findChildViewUnder(event.getX(), event.getY());
        if (child == null) {
            return;
        }
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= adapter.getData().size()) {
            return;
        }
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder baseHolder = (BaseViewHolder) holder;
            Set<Integer> ids = longPress ? baseHolder.getChildLongClickViewIds() : baseHolder.getChildClickViewIds();
            for (Integer id : ids) {
                View view = baseHolder.getView(id);
                if (view != null && view.isShown() && contains(rv, view, event)) {
                    if (longPress) {
                        l(adapter, view, position);
                    } else {
                        k(adapter, view, position);
                    }
                    return;
                }
            }
        }
        if (longPress) {
            n(adapter, holder.itemView, position);
        } else {
            m(adapter, holder.itemView, position);
        }
    }

    private static boolean contains(RecyclerView rv, View view, MotionEvent event) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        rv.offsetDescendantRectToMyCoords(view, rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }
}
