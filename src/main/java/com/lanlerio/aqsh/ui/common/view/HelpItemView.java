/*
 * Draws dashed black lines around a LinearLayout's content for a help entry: either a bracket of
 * top line, rounded corners and side line, or an arrow image with a line running down from it,
 * plus an optional bottom line. rotated mirrors the bracket by turning the canvas 180 degrees
 * about the centre. Three boolean attributes pick the parts; onDraw relies on onFinishInflate
 * having set the paint, pixel sizes and arrow drawable.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

/**
 * 帮助页面的一个条目视图。<br />
 */
public class HelpItemView extends LinearLayout {


    /**
     * Sizes in dp, turned into pixels in onFinishInflate.
     */
    private int dashInterval = 5;
    private int strokeWidth = 2;
    private int arrowOffset = 20;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private Drawable arrowDrawable;

    /**
     * Used as the corner arc diameter and, times 4/5, as the line indent; with width 500 the arcs
     * are 50 px across and the top line runs from 40 to 460.
     */
    private float arrowRatio = 0.1f;
    private final RectF arcRect = new RectF();

    private boolean rotated = false;

    private boolean drawTop = true;
    private boolean drawBottom = false;

    public HelpItemView(Context context) {
        super(context);
        // A LinearLayout skips onDraw while this flag is set, so the lines would never appear.
        setWillNotDraw(false);
        // Not inflated, so onFinishInflate would never run; set up paint and arrow here.
        onFinishInflate();
    }

    public HelpItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);

        // Only attributes actually set are visited, so the true defaults here never apply; unset
        // flags keep their initial values.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, com.lanlerio.aqsh.R.styleable.HelpItemView, 0, 0);
        final int us = ta.getIndexCount();
        for (int i = 0; i < us; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case 0:
                    drawBottom = ta.getBoolean(i, true);
                    break;
                case 1:
                    rotated = ta.getBoolean(i, true);
                    break;
                case 2:
                    drawTop = ta.getBoolean(i, true);
                    break;
            }
        }
        ta.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();


        int arrowWidth = arrowDrawable.getIntrinsicWidth();
        int arrowHeight = arrowDrawable.getIntrinsicHeight();

        // A stroke is centred on its path, so insetting by half its width keeps edge lines from
        // being half clipped.
        final int offset = strokeWidth / 2;
        int arrowHalfWidth = arrowWidth / 2;
        // arrowHalfHeight is also half the stroke width, lifting bottom-edge strokes inside the
        // view.
        int arrowHalfHeight = strokeWidth / 2;

        if (drawTop) {
            // The 180 degree turn puts the bracket on the left and the bottom line drawn below at
            // the top; the -180 turn afterwards restores the canvas for drawBottom.
            if (rotated) {
                canvas.rotate(180, w / 2, h / 2);
            }

            path.reset();
            if (!rotated) {
                // 开始缩进线段。
                path.moveTo(w * arrowRatio * 4 / 5, offset);
                path.lineTo(w * (1 - arrowRatio * 4 / 5), offset);
                canvas.drawPath(path, paint);
            }

            // 绘制第一个圆角。
            arcRect.set(w * (1 - arrowRatio) - arrowHalfWidth, offset, w - arrowHalfWidth, w * arrowRatio + offset);
            // 270度的表示是垂直向上。
            canvas.drawArc(arcRect, 270, 90, false, paint);

            // 绘制右侧竖线。
            path.moveTo(w - arrowHalfWidth, w * arrowRatio / 2 + offset);
            // The side line starts and ends at the arcs' mid-heights, where the 270 to 360 and 0
            // to 90 sweeps meet it.
            path.lineTo(w - arrowHalfWidth, h - arrowHalfHeight - w * arrowRatio / 2);
            canvas.drawPath(path, paint);

            // 绘制右侧下方的圆弧。
            arcRect.set(w * (1 - arrowRatio) - arrowHalfWidth, h - arrowHalfHeight - w * arrowRatio, w - arrowHalfWidth, h - arrowHalfHeight);
            // 0度表示直接向右开始绘制圆角。
            canvas.drawArc(arcRect, 0, 90, false, paint);

            if (rotated) {
                // 绘制底部的第二条线。
                // 开始缩进线段。
                path.moveTo(w * arrowRatio * 4 / 5, h - arrowHalfHeight);
                path.lineTo(w * (1 - arrowRatio * 4 / 5), h - arrowHalfHeight);
                canvas.drawPath(path, paint);
            }

            if (rotated) {
                canvas.rotate(-180, w / 2, h / 2);
            }
        } else {
            // 绘制左侧箭头。
            arrowDrawable.setBounds(0, arrowOffset, arrowWidth, arrowOffset + arrowHeight);
            // The arrow sits at the left edge, arrowOffset below the top, at its intrinsic size;
            // its bounds bottom starts the line below.
            arrowDrawable.draw(canvas);

            // 绘制下方各部分
            canvas.rotate(180, w / 2, h / 2);
            // Under the rotation, x = w - arrowHalfWidth lands on the arrow's centre and the start
            // y on its bottom, so the line runs down from the arrow to a corner arc at the
            // bottom-left.
            path.moveTo(w - arrowHalfWidth, h - arrowDrawable.getBounds().bottom);
            path.lineTo(w - arrowHalfWidth, w * arrowRatio / 2 + offset);
            canvas.drawPath(path, paint);

            // 绘制圆弧。
            arcRect.set(w * (1 - arrowRatio) - arrowHalfWidth, offset, w - arrowHalfWidth, w * arrowRatio + offset);
            // 270度的表示是垂直向上。
            canvas.drawArc(arcRect, 270, 90, false, paint);
            canvas.rotate(-180, w / 2, h / 2);
        }

        if (drawBottom) {
            path.reset();
            // Rotated, the line spans from the indent to the right padding; otherwise from the
            // left padding to the right indent.
            if (rotated) {
                // 绘制底部的第二条线。
                // 开始缩进线段。
                path.moveTo(w * arrowRatio * 4 / 5, h - offset);
                path.lineTo(w - getPaddingRight(), h - offset);
            } else {
                // 开始缩进线段。
                path.moveTo(getPaddingLeft(), h - offset);
                path.lineTo(w * (1 - arrowRatio * 4 / 5), h - offset);
            }

            canvas.drawPath(path, paint);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dashInterval = ScreenUtils.dpToPx(getContext(), dashInterval);
        strokeWidth = ScreenUtils.dpToPx(getContext(), strokeWidth);
        arrowOffset = ScreenUtils.dpToPx(getContext(), arrowOffset);

        // 设置画笔。
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(0xFF000000);
        paint.setStrokeWidth(strokeWidth);

        // 虚线效果。
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dashInterval, dashInterval}, 0);
        paint.setPathEffect(dashPathEffect);

        // onDraw reads this drawable's intrinsic size on every pass, so it must be set before the
        // first draw.
        arrowDrawable = getResources().getDrawable(R.mipmap.help_arrow);
    }
}
