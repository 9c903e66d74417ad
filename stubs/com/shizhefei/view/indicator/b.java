// Small replacement for the shizhefei ViewPagerIndicator: the indicator view, a row of tab views (one
// per page, made by the adapter) of which the current page's tab is selected.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class b extends LinearLayout {

    private c.b adapter;
    private int currentItem;

    public b(Context context) {
        this(context, null);
    }

    public b(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Rebuilds the tabs from the adapter (one tab view per page). */
    void setAdapter(c.b adapter) {
        this.adapter = adapter;
        rebuild();
    }

    void rebuild() {
        int count = adapter == null ? 0 : adapter.c();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View tab = adapter.m(i, old, this);
            if (tab != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(tab, i);
            }
        }
        while (getChildCount() > count) {
            removeViewAt(getChildCount() - 1);
        }
        setCurrentItem(Math.min(currentItem, Math.max(0, count - 1)));
    }

    void setCurrentItem(int position) {
        currentItem = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }
}
