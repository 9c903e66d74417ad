/*
 * SwipeMode and OnRefreshListener2 keep the shape of a two-way pull API while mapping onto the
 * single top pull. setProgressBarVisible hides the spinner by colour; the refresh itself still
 * runs.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * AndroidX SwipeRefreshLayout with a pull mode and a switch for the progress spinner. Only the
 * pull from the top refreshes; DISABLED (and BOTTOM, which has no top pull) turns pulling off.
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {

    public enum SwipeMode {
        BOTH, TOP, BOTTOM, DISABLED
    }

    public interface OnRefreshListener2 extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    }

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(SwipeMode mode) {
        // BOTH keeps the top pull enabled, since that is the only pull this layout has.
        setEnabled(mode == SwipeMode.BOTH || mode == SwipeMode.TOP);
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        // Overload that accepts the two-way listener type and passes it straight to the AndroidX
        // setter.
        super.setOnRefreshListener(listener);
    }

    /**
     * A hidden spinner is drawn in transparent colours, so a refresh shows no indicator.
     */
    public void setProgressBarVisible(boolean visible) {
        if (visible) {
            // When shown, the arrow is black on a white disc.
            setColorSchemeColors(Color.BLACK);
            setProgressBackgroundColorSchemeColor(Color.WHITE);
        } else {
            setColorSchemeColors(Color.TRANSPARENT);
            setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
        }
    }

    /**
     * This layout refreshes only from the top, so it has no bottom indicator to show or hide.
     */
    public void setProgressBarBottomVisible(boolean visible) {
    }
}
