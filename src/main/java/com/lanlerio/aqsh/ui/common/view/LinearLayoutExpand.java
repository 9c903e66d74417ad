/*
 * A LinearLayout fixed to left-to-right on API 17 and later. After the normal measure, it measures
 * its first child again at exactly the width the parent offers and totals the space taken by
 * everything after it. getOtherWidth returns that total: the first child's right padding and right
 * margin plus the measured width of each later child.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class LinearLayoutExpand extends LinearLayout {

    private Scroller scroller;
    private View firstChildView;
    /**
     * Reset to zero at the start of every onMeasure, so it holds the result of the latest pass and
     * stays 0 until the first one.
     */
    private int otherWidth = 0;

    public LinearLayoutExpand(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Pinned to LTR so the child order does not flip under a right-to-left locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            this.setLayoutDirection(LAYOUT_DIRECTION_LTR);

        scroller = new Scroller(getContext(),new AccelerateDecelerateInterpolator());
        this.setLongClickable(true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LinearLayoutExpand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LinearLayoutExpand(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Px width beyond the first child, valid only after a measure pass.
     */
    public int getOtherWidth() {
        return otherWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures everything first; the steps below then replace the first child's
        // measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // For example, a parent spec of AT_MOST 720 becomes EXACTLY 720, so the first child alone
        // spans the full offered width.
        int width = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);

        int height = 0;
        otherWidth = 0;
        if(getChildCount() > 0) {
            firstChildView = getChildAt(0);
            firstChildView.measure(width, heightMeasureSpec);
            height = Math.max(firstChildView.getMeasuredHeight(), height);

            // For example, right padding 10, right margin 8 and two later children of 120 and 80
            // give otherWidth 218.
            otherWidth += firstChildView.getPaddingRight();
            LayoutParams params = (LayoutParams) firstChildView.getLayoutParams();
            if(params != null)
                otherWidth += params.rightMargin;

            for(int i = 1; i < getChildCount(); i++) {
                // Later children get the layout's own specs, so each one may claim up to the full
                // parent width.
                measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
                height = Math.max(getChildAt(i).getMeasuredHeight(), height);

                otherWidth += getChildAt(i).getMeasuredWidth();
            }
        }
    }

}
