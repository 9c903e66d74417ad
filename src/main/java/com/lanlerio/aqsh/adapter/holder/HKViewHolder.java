/*
 * View holder for RecyclerView rows that looks up child views by id, keeps them in a cache, and
 * offers setters that return the holder so calls can be chained. Click handling is set per child
 * view: each click passes the row's adapter position and the clicked view id to a per-view
 * callback and to an optional holder-wide item listener.
 */
package com.lanlerio.aqsh.adapter.holder;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.callback2.TwoIntCallback;

/**
 * 缓存子 View 并提供链式设置方法的 ViewHolder
 */
public final class HKViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps view id to child view, filled lazily by findView so each id is searched in the item
     * view at most once while it resolves.
     */
    private final SparseArray<View> views = new SparseArray<>();
    /**
     * Read at click time rather than when the click handler is attached, so setItemListener may be
     * called before or after setClickListener.
     */
    private TwoIntCallback itemListener;

    public HKViewHolder(View itemView) {
        super(itemView);
    }

    public HKViewHolder setClickListener(final int viewId, final TwoIntCallback listener) {
        findView(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows moves and removals in the
                // adapter instead of the position at bind time.
                if (listener != null) listener.onResults(getAdapterPosition(), viewId);
                if (itemListener != null) itemListener.onResults(getAdapterPosition(), viewId);
            }
        });
        return this;
    }

    /**
     * 如果调用了 setClickListener 方法设置了监听器，则无须调用此方法开启点击监听，否则需要调用此方法开启点击监听，否则无监听效果。
     *
     * @see #setItemListener(TwoIntCallback)
     */
    public HKViewHolder enableClick(int viewId) {
        // With a null listener, only the holder-wide item listener receives the click.
        return setClickListener(viewId, null);
    }

    /**
     * Typed by the caller's target, like findViewById.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        // A stored null reads the same as a missing entry, so an id absent from the layout is
        // searched for again on each call.
        if (null == view) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // result is used.
        return (T) view;
    }

    public HKViewHolder setText2(int viewId, String text) {
        ((TextView) (findView(viewId))).setText(text);
        return this;
    }

    public HKViewHolder setTextRes(int viewId, int resId) {
        ((TextView) (findView(viewId))).setText(resId);
        return this;
    }

    public HKViewHolder setImageRes(int viewId, int resId) {
        ((ImageView) (findView(viewId))).setImageResource(resId);
        return this;
    }

    public HKViewHolder setBackgroundRes(int viewId, int resId) {
        findView(viewId).setBackgroundResource(resId);
        return this;
    }

    public HKViewHolder setBackgroundColor2(int viewId, int color) {
        findView(viewId).setBackgroundColor(color);
        return this;
    }

    public HKViewHolder setTextColor2(int viewId, int color) {
        ((TextView) (findView(viewId))).setTextColor(color);
        return this;
    }

    public HKViewHolder setVisible(int viewId, boolean visible) {
        if (visible) {
            findView(viewId).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the view but keeps its space in the layout; setGone removes the
            // space as well.
            findView(viewId).setVisibility(View.INVISIBLE);
        }
        return this;
    }

    public HKViewHolder setGone(int viewId, boolean show) {
        if (show) {
            findView(viewId).setVisibility(View.VISIBLE);
        } else {
            findView(viewId).setVisibility(View.GONE);
        }
        return this;
    }

    public void setItemListener(TwoIntCallback listener) {
        itemListener = listener;
    }
}
