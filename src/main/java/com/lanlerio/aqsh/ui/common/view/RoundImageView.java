/*
 * Replaces ImageView's normal drawing with a circular or rounded-rectangle image. The source
 * bitmap comes from a custom attribute; without one, onDraw paints a filled disk in mColor and
 * uses that. The size comes from the measure spec or from the bitmap plus padding, and one-shot
 * global-layout listeners later copy the real view size into the cached fields that the masks use.
 * Pressing switches mColor between the colour list's pressed and default colours, which drops a
 * generated disk so the next draw rebuilds it.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.lanlerio.aqsh.R;

public class RoundImageView extends ImageView {

    /**
     * Values of the shape attribute: 0 clips to a circle and 1 to a rounded rectangle; any other
     * value draws nothing. Shape starts at 0.
     */
    private static final int CIRCLE = 0;
    private static final int RECT = 1;

    /**
     * Holds the decoded attribute image or the generated disk; in circle mode onDraw replaces it
     * with a copy scaled to the current diameter.
     */
    private Bitmap bitmap;
    // True when bitmap is the image from the attributes, not the circle drawn in mColor.
    private boolean srcImage;

    /**
     * Corner radius in px for the rounded-rectangle shape; it stays 0 unless the attribute is
     * present.
     */
    private int borderRadius;
    private int shape;
    /**
     * Size the masks use: set in onMeasure, then overwritten with getWidth and getHeight by the
     * layout listeners.
     */
    private int measuredWidth;
    private int measuredHeight;
    private int mColor;

    private ColorStateList colorStateList;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        queryAttrs(context, attrs, defStyle);

        // After the first layout this listener removes itself and caches the final size, so the
        // masks match the laid-out view even when onMeasure had no bitmap to size from.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                measuredHeight = getHeight();
                measuredWidth = getWidth();
            }
        });
    }

    /**
     * Paints an opaque disk on a destSize square, then draws the bitmap with SRC_IN so only pixels
     * inside the disk keep the image; the bitmap is drawn unscaled at the origin, so the caller
     * scales it first.
     */
    private Bitmap toCircle(Bitmap bitmap, int destSize) {
        Bitmap target;
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        target = Bitmap.createBitmap(destSize, destSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // Integer division happens before the conversion to float: destSize 101 gives r = 50.0.
        float r = destSize / 2;
        canvas.drawCircle(r, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return target;
    }

    /**
     * Uses the same SRC_IN masking as toCircle, but with a rounded rectangle of radius
     * borderRadius.
     */
    private Bitmap toRoundRect(Bitmap bitmap) {
        Bitmap target;
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The output and the rounded mask have the view's measured size, and the source bitmap
        // is scaled to fill it.
        target = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        RectF rectF = new RectF(0, 0, measuredWidth, measuredHeight);
        canvas.drawRoundRect(rectF, borderRadius, borderRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source rect stretches the whole bitmap into rectF without keeping its aspect
        // ratio.
        canvas.drawBitmap(bitmap, null, rectF, paint);

        return target;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    public void queryAttrs(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.RoundImageView, defStyle, 0);

        // Only attributes that have a value are visited, so a field whose attribute is absent
        // keeps its Java default.
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 2: // 图片资源
                    bitmap = BitmapFactory.decodeResource(getResources(),
                            typedArray.getResourceId(attr, 0));
                    // Marks the bitmap as supplied by an attribute, so setmColor never discards
                    // it.
                    srcImage = bitmap != null;
                    break;
                case 0: // 圆角半径
                    borderRadius = typedArray.getDimensionPixelSize(attr,
                            (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 10f, getResources()
                                            .getDisplayMetrics()));
                    break;
                case 3: // 形状
                    shape = typedArray.getInt(attr, 0);
                    break;
                case 1: // 颜色
                    mColor = typedArray.getColor(attr, 0xFFFFFFFF);
                    // The same attribute supplies a single colour and the whole list; the list
                    // drives setPressed.
                    colorStateList = typedArray.getColorStateList(attr);
                    break;
            }
        }
        // A TypedArray must be recycled once read.
        typedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The disk bitmap is twice the view width on each side with a radius equal to the width;
        // for example, width 50 gives a 100x100 bitmap filled by a radius-50 disk, which the
        // circle case then scales down.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getWidth() * 2, getWidth() * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas1 = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(mColor);
            canvas1.drawCircle(getWidth(), getWidth(), bitmap.getWidth() / 2, paint);
        }

        Bitmap target;

        switch (shape) {
            case CIRCLE:
                // The diameter is the smaller cached dimension; for example, 120x80 gives an 80 px
                // circle drawn at the top-left.
                int size = Math.min(measuredWidth, measuredHeight);
                if(bitmap != null) {
                    // The field now holds the scaled copy, so later draws start from it; filtering
                    // is off.
                    bitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
                    target = toCircle(bitmap, size);
                    canvas.drawBitmap(target, 0, 0, null);
                }
                break;
            case RECT:
                // The bitmap is not replaced in this mode, so the source is stretched to the
                // cached size on every draw.
                target = toRoundRect(bitmap);
                canvas.drawBitmap(target, 0, 0, null);
                break;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // EXACTLY uses the spec size; otherwise the bitmap width plus horizontal padding, capped
        // by the spec under AT_MOST. For example, bitmap 200, padding 8+8 and AT_MOST 150 give
        // 150. With no bitmap, the old value is kept and a listener fetches the real size after
        // layout.
        int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        if (specModeW == MeasureSpec.EXACTLY)
            measuredWidth = specSizeW;
        else if (bitmap != null) {
            measuredWidth = getPaddingLeft() + getPaddingRight() + bitmap.getWidth();
            if (specModeW == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, specSizeW);
            }
        } else getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeH = MeasureSpec.getSize(heightMeasureSpec);
        if (specModeH == MeasureSpec.EXACTLY)
            measuredHeight = specSizeH;
        else if (bitmap != null) {
            measuredHeight = getPaddingTop() + getPaddingBottom() + bitmap.getHeight();
            if (specModeH == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, specSizeH);
            }
        } else {
            // Each pass through this branch registers a new one-shot listener.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    measuredHeight = getHeight();
                    measuredWidth = getWidth();
                }
            });
        }
        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    /**
     * One-shot listener shared by the width branch; it removes itself after the first layout it
     * sees.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            getViewTreeObserver().removeGlobalOnLayoutListener(this);
            measuredHeight = getHeight();
            measuredWidth = getWidth();
        }
    };

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Only a stateful list takes effect: pressing picks its pressed-enabled colour (mColor if
        // none), and releasing restores its default colour.
        if (colorStateList != null && colorStateList.isStateful()) {
            if (pressed) {
                int color = colorStateList.getColorForState(ImageView.PRESSED_ENABLED_STATE_SET, mColor);
                setmColor(color);
            } else {
                setmColor(colorStateList.getDefaultColor());
            }
        }
    }

    /**
     * Dropping the bitmap makes onDraw rebuild the circle in the new colour. An image loaded from
     * attributes is kept.
     */
    public void setmColor(int mColor) {
        this.mColor = mColor;
        if (!srcImage) bitmap = null;
        invalidate();
    }

    public void setmColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
        // Applies the new list at once by switching to its default colour.
        setPressed(false);
    }

}
