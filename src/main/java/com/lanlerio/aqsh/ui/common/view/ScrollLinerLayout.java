/*
 * A LinearLayout whose horizontal scroll follows a Scroller: while the scroller is still running,
 * each computeScroll applies its current x and asks for another frame. It can also be set to
 * refuse the pressed state.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollLinerLayout extends LinearLayout {

    private boolean pressable = true;
    private Scroller scroller;

    public ScrollLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    private void initScroller(Context context) {
        this.scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation is done, which ends the redraw
        // loop; y is held at 0.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    /**
     * The x position the scroller last computed.
     */
    public int getToX() {
        return scroller.getCurrX();
    }

    @Override
    public void setPressed(boolean pressed) {
        // When pressable is false, the pressed state is forced to false whatever value is passed
        // in.
        if (pressable)
            super.setPressed(pressed);
        else super.setPressed(pressable);
    }

    /**
     * Passing false blocks the pressed state.
     */
    public void setSingleTapUp(boolean singleTap) {
        this.pressable = singleTap;
    }
}
