/*
 * Sizes and shapes its own background: onMeasure widens the view to at least its height, and
 * onSizeChanged then sets the corner radius to half the final height.
 */
package com.lanlerio.library.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Badge for an unread count or a short tip: white centred text on a red pill whose corner radius
 * is half its height, so a single digit shows as a circle.
 */
public class MsgView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // A background from XML or a style takes precedence. Then neither the red fill nor the
        // white text is applied, and the later corner radius goes to an unattached drawable.
        if (getBackground() == null) {
            background.setColor(0xFFF6352D);
            setBackground(background);
            setTextColor(0xFFFFFFFF);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Never narrower than tall, so short text stays round.
        if (getMeasuredWidth() < getMeasuredHeight()) {
            // For example, "5" measured at 30×40 becomes 40×40 with radius 20, a circle, while
            // "99+" at 60×40 keeps its width and gets rounded ends.
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        background.setCornerRadius(h / 2f);
    }
}
