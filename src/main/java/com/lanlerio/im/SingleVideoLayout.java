/*
 * FrameLayout for a one-to-one call that places up to three known children itself. A background
 * view fills the whole area, a square front view one third of the width wide sits near the top
 * right, and an info strip sits at the top left. setBgHolder and setFrontHolder add the view as
 * they store it, while setInfoHolder only stores it, so the info view is laid out only if it is
 * also added as a child. Other children are measured by FrameLayout but get no position from
 * onLayout. removeView clears the matching reference.
 */
package com.lanlerio.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanlerio.aqsh.utils.ScreenUtils;

public class SingleVideoLayout extends FrameLayout {

    private View bgHolder;
    private View frontHolder;
    private View infoHolder;

    public SingleVideoLayout(@NonNull Context context) {
        super(context);
    }

    public SingleVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleVideoLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getBgHolder() {
        return bgHolder;
    }

    public void setBgHolder(View bgHolder) {
        this.bgHolder = bgHolder;
        addView(bgHolder);
    }

    public View getFrontHolder() {
        return frontHolder;
    }

    public void setFrontHolder(View frontHolder) {
        this.frontHolder = frontHolder;
        addView(frontHolder);
    }

    /**
     * Does not add the view; the caller must add it as a child for it to be measured and placed.
     */
    public void setInfoHolder(View infoHolder) {
        this.infoHolder = infoHolder;
    }

    /**
     * 前景窗口宽高均为宽度的1/3
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Coordinates are relative to this view, so the background covers 0,0 to the measured
            // size, whatever the left and top arguments are.
            if (bgHolder == child) {
                bgHolder.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            }


            if (frontHolder == child) {
                // Example at width 1080 px and 3 px per dp: left = 540 + 90 = 630, top = 90, right
                // = 990, bottom = 450. The right edge is width*5/6 + 30dp, which stays inside only
                // while the width exceeds 180dp.
                int itemLeft = width / 2 + ScreenUtils.dp2px(getContext(), 30.0F);
                int itemTop = ScreenUtils.dp2px(getContext(), 30.0F);
                int itemRight = itemLeft + width / 3;
                int itemBottom = itemTop + width / 3;

                frontHolder.layout(itemLeft, itemTop, itemRight, itemBottom);
            }


            if (infoHolder == child) {
                // With the same numbers: left = 60, top = 90, right = 60 + 720 = 780, bottom = 90
                // + 240 = 330. The integer division happens before doubling, so the strip is 720
                // px wide.
                int itemLeft = ScreenUtils.dp2px(getContext(), 20.0F);
                int itemTop = ScreenUtils.dp2px(getContext(), 30.0F);
                int itemRight = itemLeft + width / 3 * 2;
                int itemBottom = itemTop + ScreenUtils.dp2px(getContext(), 80.0F);

                infoHolder.layout(itemLeft, itemTop, itemRight, itemBottom);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child and sets this view's size; the loop then re-measures the
        // three known children with exact sizes that match onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            if (bgHolder == child) {
                bgHolder.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            }

            if (frontHolder == child) {
                frontHolder.measure(MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(width / 3, MeasureSpec.EXACTLY));
            }

            if (infoHolder == child) {
                infoHolder.measure(MeasureSpec.makeMeasureSpec(width / 3 * 2, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(ScreenUtils.dp2px(getContext(), 80.0F), MeasureSpec.EXACTLY));
            }
        }

    }

    @Override
    public void removeView(View view) {
        // References are cleared after removal so measuring and layout stop matching the removed
        // view. Only this overload does so; removeViewAt or removeAllViews leave the references
        // set.
        super.removeView(view);
        if (bgHolder == view) {
            bgHolder = null;
        }

        if (view == frontHolder) {
            frontHolder = null;
        }

        if (infoHolder == view) {
            infoHolder = null;
        }
    }

}
