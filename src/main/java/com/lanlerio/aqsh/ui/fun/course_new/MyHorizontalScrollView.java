/*
 * A horizontal scroll view that takes over a gesture only when the gesture moves mostly sideways,
 * leaving vertical drags to its children. It keeps the last touch point across events so each move
 * is compared with the previous one. setScrollEnable(false) makes it never intercept.
 */
package com.lanlerio.aqsh.ui.fun.course_new;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    private float lastX = 0.0f;
    private float lastY = 0.0f;
    private boolean scrollEnable = true;
    /**
     * Set once a move is not mostly horizontal. It then blocks interception for the rest of the
     * gesture, until the next down or up.
     */
    boolean intercepting = false;

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnable) return false;

        final float x = ev.getX();
        final float y = ev.getY();
        final int action = ev.getAction();

        boolean intercept = false;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                intercepting = false;

                super.onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float diffx = x - lastX;
                float diffy = y - lastY;
                // A move of dx 10 and dy 3 intercepts, while dx 3 and dy 10 sets the blocking
                // flag.
                if (Math.abs(diffx) > Math.abs(diffy) && !intercepting) {
                    intercept = true;
                } else {
                    intercepting = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercepting = false;
                break;
        }

        lastX = x;
        lastY = y;
        return intercept;
    }

    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }
}
