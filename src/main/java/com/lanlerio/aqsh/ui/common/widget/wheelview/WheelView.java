/*
 * Works from currentItem plus scrollOffset, the drag that has not settled yet, in pixels.
 * onMeasure sizes the view for the widest item text plus the label and for seven rows. onDraw
 * places each row at currentItem plus its step, shifted by scrollOffset. A finished touch turns
 * scrollOffset into whole rows and passes them to selectStep, which moves currentItem and calls
 * the listener. indexAt is the one place where steps become adapter indices: it wraps when the
 * wheel is cyclic and gives -1 past the ends otherwise. Row height comes from centerPaint's font
 * metrics, so every position scales with the text size.
 */
package com.lanlerio.aqsh.ui.common.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Vertical wheel picker. It shows seven rows of its adapter around the selected one, which sits
 * between two lines in the middle with the label after it. Dragging moves the rows; on release the
 * nearest row snaps to the middle, becomes the current item and is reported to the listener. A
 * cyclic wheel goes round from the last item to the first.
 */
public class WheelView extends View {

    /**
     * onDraw draws VISIBLE_ITEMS / 2 + 1 rows on each side, so rows sliding in during a drag are
     * already painted.
     */
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic = true;
    private String label;
    private float lineSpacingMultiplier = 1.6f;
    private OnItemSelectedListener onItemSelectedListener;

    /**
     * centerPaint draws the middle row and also sets the row height and the measured width;
     * outerPaint draws every other row.
     */
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Distance the rows are dragged from their rest position; positive when they moved down.
     */
    private float scrollOffset;
    /**
     * lastY holds the previous MOVE position for deltas; downY stays at the press position so a
     * release can tell a tap from a drag.
     */
    private float lastY;
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(0xFF2A2A2A);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextSize(textSize);
        outerPaint.setColor(0xFFA8A8A8);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    /**
     * A new adapter drops any drag that has not settled and asks for a new measure, because the
     * width depends on the items' text; currentItem is kept as it is.
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /**
     * Selects the item without telling the listener.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Text drawn after the middle item, e.g. a unit.
     */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    /**
     * Row height as a multiple of the text height.
     */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        if (lineSpacingMultiplier > 0) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            requestLayout();
            invalidate();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private int getItemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private float getItemHeight() {
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        // A renderer without font metrics reports 0; the text size stands in for the line height.
        return Math.max(metrics.descent - metrics.ascent, centerPaint.getTextSize()) * lineSpacingMultiplier;
    }

    /**
     * Index shown at the given distance from the current item, or -1 when a non-cyclic wheel has
     * nothing there.
     */
    private int indexAt(int step) {
        int count = getItemCount();
        if (count == 0) {
            return -1;
        }
        // Example with 10 items, currentItem 8 and step 3: a cyclic wheel gives (11 % 10 + 10) %
        // 10 = 1, and the double modulo also keeps negative sums in range, so -2 gives 8. A
        // non-cyclic wheel gives -1.
        int index = currentItem + step;
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return -1;
        }
        return index;
    }

    private String textOf(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            textWidth = Math.max(textWidth, centerPaint.measureText(textOf(i)));
        }
        if (label != null) {
            // Doubled because the item text is centred and the label hangs off its right side. The
            // same width on the left keeps both the centred text and the label inside the view.
            textWidth += centerPaint.measureText(" " + label) * 2;
        }
        int desiredWidth = (int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = (int) Math.ceil(getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // The two dividers mark the middle row, half a row above and below the centre; they are
        // drawn even when there are no items.
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2, getWidth() - getPaddingRight(), centerY - itemHeight / 2, dividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2, getWidth() - getPaddingRight(), centerY + itemHeight / 2, dividerPaint);

        if (getItemCount() == 0) {
            return;
        }
        Paint.FontMetrics metrics = centerPaint.getFontMetrics();
        // Moves the baseline so the text's visual middle sits on y. ascent is negative, so ascent
        // -20 and descent 6 give a shift of 7.
        float baselineShift = -(metrics.ascent + metrics.descent) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        // Rows are laid out relative to the current item, so a drag of whole rows shows the items
        // that will be selected when it is released.
        for (int step = -half - (int) (scrollOffset / itemHeight); step <= half - (int) (scrollOffset / itemHeight); step++) {
            int index = indexAt(step);
            if (index < 0) {
                continue;
            }
            // Example: itemHeight 40 and scrollOffset 90 give steps -6..2. Step -2 lands at
            // centerY - 80 + 90 = centerY + 10, within half a row, so the item two before
            // currentItem is drawn in the middle.
            float y = centerY + step * itemHeight + scrollOffset;
            // Only the row within half a row of the centre uses centerPaint and gets the label.
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            String text = textOf(index);
            Paint paint = center ? centerPaint : outerPaint;
            canvas.drawText(text, centerX, y + baselineShift, paint);
            if (center && label != null) {
                float textWidth = paint.measureText(text);
                // centerPaint is shared with every other draw and measure, so it is switched to
                // LEFT only for the label and set back to CENTER straight away.
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(" " + label, centerX + textWidth / 2, y + baselineShift, paint);
                paint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemCount() == 0) {
            return super.onTouchEvent(event);
        }
        float itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                if (!cyclic) {
                    // A non-cyclic wheel stops at its first and last items.
                    float max = currentItem * itemHeight;
                    // Example: currentItem 3 of 10 with itemHeight 40 allows 120 pixels down,
                    // which shows item 0, and -240 up, which shows item 9.
                    float min = (currentItem - (getItemCount() - 1)) * itemHeight;
                    scrollOffset = Math.max(min, Math.min(max, scrollOffset));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int steps;
                if (Math.abs(event.getY() - downY) < itemHeight / 4 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on a row above or below the middle selects that row.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Example: itemHeight 40 and a tap 45 pixels below the centre give
                    // round(1.125) = 1, so steps is -1 and selectStep(1) picks the next item.
                    steps = -Math.round((event.getY() - centerY) / itemHeight);
                } else {
                    // A drag or a cancel uses the drag instead: 90 pixels down gives 2 and
                    // selectStep(-2), the same item onDraw showed in the middle.
                    steps = Math.round(scrollOffset / itemHeight);
                }
                // Cleared before selectStep so the redraw puts the new currentItem at the centre.
                scrollOffset = 0;
                selectStep(-steps);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Turns a row step into the new currentItem. A non-cyclic step past either end lands on the
     * first or last item, and the listener is told every time, even when nothing changed.
     */
    private void selectStep(int step) {
        int index = indexAt(step);
        if (index < 0) {
            index = step < 0 ? 0 : getItemCount() - 1;
        }
        currentItem = index;
        invalidate();
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(currentItem);
        }
    }
}
