/*
 * Holds the whole picker state in selectedPosition plus moveLength, the drag that has not settled
 * yet, in pixels. Touch moves add to moveLength. onDraw places each cell at its rest spot shifted
 * by moveLength. A release turns moveLength into a whole number of cells, adds that to
 * selectedPosition and sets the drag back to zero. drawItem gets the same moveLength, so a
 * subclass can tell how far each cell sits from the middle. Only a finished touch reaches the
 * listener.
 */
package com.lanlerio.aqsh.ui.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal picker that shows three items with the selected one in the middle. Dragging moves
 * the items; on release (or a tap on a side item) the nearest one snaps to the middle and is
 * reported to the OnSelectedListener. Subclasses draw the items.
 */
public abstract class ScrollPickerView<T> extends View {

    private static final int VISIBLE_ITEMS = 3;

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    private List<T> data = new ArrayList<>();
    private int selectedPosition;
    private OnSelectedListener onSelectedListener;

    /**
     * Distance the items are dragged from their rest position; positive when they moved right.
     */
    private float moveLength;
    /**
     * lastX is the previous MOVE position, used to add up deltas; downX stays at the press
     * position so a release can tell a tap from a drag.
     */
    private float lastX;
    private float downX;

    public ScrollPickerView(Context context) {
        super(context);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Draws data.get(position) in the cell whose left edge is left; relative is the cell's place
     * from the middle (-1 left, 0 middle, 1 right) and moveLength the current drag.
     */
    protected abstract void drawItem(Canvas canvas, List<T> data, int position, int relative, float moveLength, float left);

    /**
     * Keeps the given list itself and swaps null for an empty list, so no other method checks for
     * null. A selection past the new end moves to the last item, or to 0 when the list is empty.
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        if (selectedPosition >= this.data.size()) {
            selectedPosition = Math.max(0, this.data.size() - 1);
        }
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Selects the item without telling the listener; positions outside the data are ignored.
     */
    public void setSelectedPosition(int selectedPosition) {
        if (selectedPosition < 0 || selectedPosition >= data.size()) {
            return;
        }
        this.selectedPosition = selectedPosition;
        moveLength = 0;
        invalidate();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public T getSelectedItem() {
        return data.isEmpty() ? null : data.get(selectedPosition);
    }

    protected float getItemWidth() {
        return (float) getWidth() / VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty() || getWidth() == 0) {
            return;
        }
        float itemWidth = getItemWidth();
        float middleLeft = (getWidth() - itemWidth) / 2f;
        // shift counts how many whole cells the drag has moved, and the loop range moves against
        // it so the drawn window follows the drag. Example: width 300 gives itemWidth 100 and
        // middleLeft 100; moveLength 130 gives shift 1 and relatives -3..1, and relative -1 is
        // drawn at 100 - 100 + 130 = 130, near the middle.
        int shift = Math.round(moveLength / itemWidth);
        for (int relative = -VISIBLE_ITEMS / 2 - 1 - shift; relative <= VISIBLE_ITEMS / 2 + 1 - shift; relative++) {
            int position = selectedPosition + relative;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            drawItem(canvas, data, position, relative, moveLength, middleLeft + relative * itemWidth + moveLength);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return super.onTouchEvent(event);
        }
        float itemWidth = getItemWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveLength += event.getX() - lastX;
                lastX = event.getX();
                // The first and last items cannot be dragged past the middle.
                float max = selectedPosition * itemWidth;
                // Example: selectedPosition 2 of 5 items with itemWidth 100 gives max 200 and min
                // -200.
                float min = (selectedPosition - (data.size() - 1)) * itemWidth;
                moveLength = Math.max(min, Math.min(max, moveLength));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int step;
                // A release within a quarter cell of the press counts as a tap and picks the cell
                // under the finger: width 300 and x 250 give round(100 / 100) = 1, the right cell.
                // A drag or a cancel picks by moveLength instead, negated because a drag to the
                // right brings earlier items to the middle: moveLength 130 gives step -1.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < itemWidth / 4) {
                    step = Math.round((event.getX() - getWidth() / 2f) / itemWidth);
                } else {
                    step = -Math.round(moveLength / itemWidth);
                }
                moveLength = 0;
                // Clamped to the data; the listener is told even when the position did not change.
                int position = Math.max(0, Math.min(data.size() - 1, selectedPosition + step));
                selectedPosition = position;
                invalidate();
                if (onSelectedListener != null) {
                    onSelectedListener.onSelected(this, position);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
