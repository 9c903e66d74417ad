/*
 * ScrollPickerView calls drawItem for each visible cell with its left edge during a drag, and the
 * picture size is derived from how far that cell's centre is from the view's centre. onMeasure
 * asks for one square cell plus room for a label. setOtherDatas stores the given list itself, and
 * a list shorter than the pictures leaves the later ones without a label.
 */
package com.lanlerio.aqsh.ui.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollPickerView of pictures. The middle picture is drawn full size, the side ones smaller, and
 * each has its name from setOtherDatas (same order as the pictures) under it.
 */
public class BitmapScrollPicker extends ScrollPickerView<Bitmap> {

    /**
     * Size factor for a picture one cell width or more from the centre: 0.7 of full size.
     */
    private static final float SIDE_SCALE = 0.7f;

    /**
     * Never null, because setOtherDatas replaces a null list with an empty one.
     */
    private List<String> otherDatas = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    public BitmapScrollPicker(Context context) {
        this(context, null);
    }

    public BitmapScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmapScrollPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOtherDatas(List<String> otherDatas) {
        // The list is kept by reference, so later changes to it appear on the next draw.
        this.otherDatas = otherDatas == null ? new ArrayList<String>() : otherDatas;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // A cell is a third of the width: a square picture with one line of text under it.
        float textHeight = textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent;
        // Example: width 900 and a text height of 20 ask for 300 + 40 = 340 px plus padding.
        int desired = (int) (width / 3f + textHeight * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(desired, heightMeasureSpec));
    }

    @Override
    protected void drawItem(Canvas canvas, List<Bitmap> data, int position, int relative, float moveLength, float left) {
        float itemWidth = getItemWidth();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // The picture side is capped by both the cell width and the height left after 1.5 lines of
        // text.
        float available = Math.min(itemWidth, getHeight() - getPaddingTop() - getPaddingBottom() - textHeight * 1.5f);
        // The scale grows towards the middle while dragging, so the picture arriving there grows.
        float distance = Math.min(1f, Math.abs(left + itemWidth / 2f - getWidth() / 2f) / itemWidth);
        float size = Math.max(0, available * (1f - (1f - SIDE_SCALE) * distance));
        float centerX = left + itemWidth / 2f;
        // Smaller pictures are centred vertically within the full picture area, so all labels
        // share one baseline.
        float top = getPaddingTop() + (available - size) / 2f;

        Bitmap bitmap = data.get(position);
        if (bitmap != null) {
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            dstRect.set(centerX - size / 2f, top, centerX + size / 2f, top + size);
            canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
        }
        // Positions past the end of the names list, and null names, get no label.
        if (position < otherDatas.size() && otherDatas.get(position) != null) {
            // The baseline sits 1.2 text heights below the picture area, minus the descent, so the
            // bottom of the text lands at that line.
            canvas.drawText(otherDatas.get(position), centerX, getPaddingTop() + available + textHeight * 1.2f - metrics.descent, textPaint);
        }
    }
}
