// Small replacement for BaseRecyclerViewAdapterHelper: a horizontally scrolling row whose content slides
// left to show the buttons behind it; b() slides it closed again.
package com.chad.library.adapter.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SlidingButtonView extends HorizontalScrollView {

    /** Told when a row opens (a) and when a row is touched (b), so that only one row stays open. */
    public interface a {
        void a(View view);

        void b(SlidingButtonView view);
    }

    public SlidingButtonView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    public SlidingButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public SlidingButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
    }

    /** Closes the row. */
    public void b() {
        smoothScrollTo(0, 0);
    }
}
