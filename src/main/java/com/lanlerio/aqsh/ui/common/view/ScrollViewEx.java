/*
 * A ScrollView that does not scroll itself to bring a requested child rectangle into view.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 子控件获得焦点时不自动滚动的ScrollView
 */

public class ScrollViewEx extends ScrollView {

    public ScrollViewEx(Context context) {
        super(context);
    }

    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // A zero delta leaves the scroll position unchanged whenever a child asks for a rectangle
        // to be shown.
        return 0;
    }
}
