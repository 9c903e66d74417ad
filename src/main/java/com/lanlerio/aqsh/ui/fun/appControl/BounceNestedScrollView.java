/*
 * A NestedScrollView whose first child can be dragged past the top or bottom edge and springs back
 * on release. onTouchEvent passes each touch to handleTouch before normal scrolling handles it.
 * While the scroll position sits at an edge, each move shifts the child's layout by half the
 * finger movement. originalRect keeps the child's bounds from the first shifted move and
 * resetPosition restores them, so a non-empty rect means the child is displaced.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public class BounceNestedScrollView extends NestedScrollView {

    /**
     * Taken from the first child after inflation. Without a child, touch handling is skipped
     * entirely.
     */
    private View child;
    private int viewWidth;
    private int viewHeight;
    /**
     * The scroll position at which the bottom edge counts as reached, computed in onMeasure.
     */
    private int maxScrollOffset;
    private Rect originalRect = new Rect();
    private float lastTouchY;
    private boolean isPulling = false;

    public BounceNestedScrollView(@NonNull Context context) {
        this(context, null);
    }

    public BounceNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BounceNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (hasOffset()) {
                    resetPosition();
                }
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float currentYPosition = ev.getY();
                // Positive when the finger moves up. On the first move of a gesture, lastTouchY
                // still holds the previous gesture's value, which is why the offset is zeroed
                // below.
                int offset = (int) (lastTouchY - currentYPosition);

                // 第一次移动时不产生位移
                if (!isPulling) {
                    offset = 0;
                }

                lastTouchY = currentYPosition;
                if (isAtEdge()) {
                    if (originalRect.isEmpty()) {
                        originalRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    }

                    // Halving the offset adds resistance: a finger moving down 40 px gives an
                    // offset of -40, which moves the child down 20 px.
                    child.layout(child.getLeft(), child.getTop() - offset / 2, child.getRight(), child.getBottom() - offset / 2);
                }
                isPulling = true;
                break;
        }
    }

    public boolean hasOffset() {
        return !originalRect.isEmpty();
    }

    public boolean isAtEdge() {
        // The top edge is at scrollY 0, and the bottom edge is reached once scrollY is at least
        // maxScrollOffset.
        return getScrollY() == 0 || getScrollY() >= maxScrollOffset;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (getChildCount() > 0) {
            child = getChildAt(0);
        }
    }

    public void resetPosition() {
        // Animates from the dragged offset back to none while the layout moves back at once.
        // Clearing the rect then makes hasOffset false.
        TranslateAnimation animation = new TranslateAnimation(0, 0, child.getTop() - originalRect.top, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        child.startAnimation(animation);
        child.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        originalRect.setEmpty();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);


        if (child != null) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            // For example, a child measured 1500 px tall with no margins inside a 1000 px view
            // gives 500.
            maxScrollOffset = child.getMeasuredHeight() - lp.topMargin - lp.bottomMargin - viewHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (child != null) {
            handleTouch(ev);
        }
        return super.onTouchEvent(ev);
    }
}
