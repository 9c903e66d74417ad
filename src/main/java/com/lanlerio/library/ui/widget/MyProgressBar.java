/*
 * Draws a circular progress ring: a full background circle, then a clockwise arc from twelve
 * o'clock whose sweep is progress out of maxProgress. Colors, stroke width and the starting
 * progress come from styled attributes, and setProgress triggers a redraw.
 */
package com.lanlerio.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanlerio.dawoodwatches.R;

public class MyProgressBar extends View {
    private Paint paint = new Paint();
    private RectF arcBounds = new RectF();

    private int maxProgress = 100;

    private int strokeWidth;
    private int progress;

    private int backgroundColor;
    private int progressColor;

    public MyProgressBar(Context context) {
        this(context,null);
    }
    public MyProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }
    public MyProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs,defStyleAttr);
    }
    public void readAttributes(Context context, AttributeSet attrs,int defStyleAttr) {
        // Indices follow the MyProgressBar styleable order: 0 is the background color, 1 the
        // progress color, 2 the starting progress and 3 the stroke width. The stroke width
        // defaults to a dimension resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.lanlerio.aqsh.R.styleable.MyProgressBar, defStyleAttr, 0);
        backgroundColor = typedArray.getColor(0, Color.parseColor("#E6E6E6"));
        progressColor = typedArray.getColor(1, Color.parseColor("#40BD55"));
        strokeWidth = typedArray.getDimensionPixelOffset(3, getResources().getDimensionPixelOffset(R.dimen.MyProgressStokeWidth));
        progress = typedArray.getInteger(2, 0);
        typedArray.recycle();
    }

    public int getProgress() {
        return progress;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画出背景色
        paint.reset();
        // The shared paint was just reset, so the round cap set for the arc never carries into the
        // next frame's background circle.
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        // 半径减去描边宽度，避免绘制的圆形溢出边界
        int radius = Math.min(getWidth(),getHeight())/2 - strokeWidth;
        // Example: a 200x200 view with a 10px stroke gives radius 90, and the centered stroke
        // spans 85 to 95.
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius, paint);

        if (progress > 0) {
            // 画出进度条
            paint.setColor(progressColor);
            paint.setStrokeCap(Paint.Cap.ROUND);
            arcBounds.set(getWidth()/2-radius,getHeight()/2-radius,getWidth()/2+radius,getHeight()/2+radius);
            // Example: progress 25 of 100 gives 0.25 * 360 = 90 degrees, so the arc runs from -90
            // (the top) to three o'clock. Progress is not clamped to maxProgress.
            float finalProgress = ((progress * 1.0f)/maxProgress) * 360;
            canvas.drawArc(arcBounds,-90,finalProgress,false,paint);
        }
    }
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
