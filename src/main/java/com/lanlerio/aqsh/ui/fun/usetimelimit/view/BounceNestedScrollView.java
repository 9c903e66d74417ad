/*
 * A scroll view that, once scrolled to its top or bottom, drags its first child by half of each
 * finger movement and slides it back when the finger lifts. onFinishInflate captures the child and
 * onMeasure works out the scroll range. onTouchEvent passes each event to handleTouchMove before
 * the normal scrolling runs. originalRect holds the child's bounds from the start of a drag: while
 * it is non-empty the child is displaced, and restorePosition empties it.
 */
package com.lanlerio.aqsh.ui.fun.usetimelimit.view;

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
    private View contentView;
    private Rect originalRect = new Rect();
    /**
     * Y of the previous move event, used to get the distance moved per event.
     */
    private float lastTouchY;
    private int viewHeight;
    private int viewWidth;
    /**
     * False until the first move of a gesture, so a stale lastTouchY from an earlier gesture
     * yields no jump.
     */
    private boolean isPulling = false;
    private int scrollRange; //滑动范围

    public BounceNestedScrollView(@NonNull Context context) {
        this(context, null);
    }

    public BounceNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BounceNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void handleTouchMove(MotionEvent ev) {
        int offset;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. For example, lastTouchY 300 and y 340 give
                // -40, and the child is laid out 20 px lower. Integer halving turns an offset of 3
                // into 1.
                offset = ((int) (lastTouchY - ev.getY()));

                if (!isPulling) {
                    offset = 0;
                }

                lastTouchY = ev.getY();

                if (isAtEdge()) {
                    // Bounds are taken only on the first displaced move, so later moves keep the
                    // true rest position.
                    if (originalRect.isEmpty()) {
                        originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                    }

                    contentView.layout(contentView.getLeft(), contentView.getTop() - offset / 2, contentView.getRight(), contentView.getBottom() - offset / 2);
                }

                isPulling = true;
                break;

            case MotionEvent.ACTION_UP:
                if (isOverScrolled()) {
                    restorePosition();
                }
                isPulling = false;

                break;
        }
    }

    public boolean isOverScrolled() {
        return !originalRect.isEmpty();
    }

    public boolean isAtEdge() {
        int scrollY = getScrollY();
        // A child shorter than the view gives a negative range, so every scroll position counts as
        // an edge.
        return (scrollY == 0 || scrollY >= scrollRange);
    }

    public void restorePosition() {
        // The start offset is read before the layout reset below. The animation runs from the
        // dragged position back to zero over 200 ms while the child already sits at rest in
        // layout.
        TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop() - originalRect.top, 0);
        anim.setDuration(200);
        anim.setFillAfter(true);
        contentView.startAnimation(anim);

        contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        // Clearing it makes isOverScrolled false and lets the next drag record fresh bounds.
        originalRect.setEmpty();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (getChildCount() > 0) {
            // Only the first child is moved. With no children contentView stays null and touches
            // skip the bounce.
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        //获取该NestedScrollView滑动的范围
        if (contentView != null) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            // Requires a child with margin layout params. Example: a 1500 px child with no margins
            // in a 1000 px view gives a range of 500.
            scrollRange = contentView.getMeasuredHeight() - margin.topMargin - margin.bottomMargin - viewHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView != null) {
            handleTouchMove(ev);
        }

        return super.onTouchEvent(ev);
    }
}
