/*
 * Draws one stroked arc inside a square centred in the view. Its start angle is the sum of three
 * turns: startTrim, the progressRotation set while pulling, and spinRotation driven by an endless
 * animator. Callers set the trim and rotation during the pull, call start() to spin and stop() to
 * reset. Each setter invalidates, so onDraw picks up the new values. The colour advances one entry
 * per animator repeat, so each full turn uses the next colour of the scheme.
 */
package com.lanlerio.aqsh.ui.widget.refresh.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

/**
 * Circular progress spinner of the Google-style refresh header and load-more footer. It draws an arc
 * from the start trim to the end trim of the circle, turned by the progress rotation while the list is
 * pulled, and spins through the colour scheme between start() and stop().
 */
public class GoogleCircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    /**
     * Default until setColorSchemeResources gets at least one colour. It is never empty, which the
     * modulo in the repeat listener and the lookup in onDraw rely on.
     */
    private int[] colors = {0xFF000000};
    private int colorIndex;
    private float startTrim;
    /**
     * With startTrim 0, the arc covers three quarters of the circle until the trim is set.
     */
    private float endTrim = 0.75f;
    private float progressRotation;
    /**
     * 0..1 from the animator; stop resets it to 0.
     */
    private float spinRotation;
    private ValueAnimator spinAnimator;

    public GoogleCircleProgressView(Context context) {
        this(context, null);
    }

    public GoogleCircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // A 3 dp stroke; onDraw insets the arc by half of it so the stroke is not clipped at the
        // view's edge.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /** Colours (resource ids) the arc cycles through while spinning. */
    public void setColorSchemeResources(int... colorResIds) {
        int[] resolved = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            resolved[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        // An empty call keeps the previous colours, because colors must never be empty.
        if (resolved.length > 0) {
            colors = resolved;
            colorIndex = 0;
            invalidate();
        }
    }

    /** Arc start and end as fractions of the circle (0..1). */
    public void setStartEndTrim(float startAngle, float endAngle) {
        startTrim = startAngle;
        endTrim = endAngle;
        invalidate();
    }

    /** Turn of the arc, as a fraction of a full circle. */
    public void setProgressRotation(float rotation) {
        progressRotation = rotation;
        invalidate();
    }

    public boolean isRunning() {
        return spinAnimator != null && spinAnimator.isRunning();
    }

    public void start() {
        // A second start() while spinning keeps the running animator instead of stacking another
        // one.
        if (isRunning()) {
            return;
        }
        spinAnimator = ValueAnimator.ofFloat(0f, 1f);
        // One turn every 1333 ms at constant speed, repeated until cancelled; each repeat moves to
        // the next colour.
        spinAnimator.setDuration(1333);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinRotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                // Wraps round the scheme. For example, with three colours the index goes 0, 1, 2,
                // 0.
                colorIndex = (colorIndex + 1) % colors.length;
            }
        });
        spinAnimator.start();
    }

    public void stop() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        spinRotation = 0f;
        colorIndex = 0;
        // Goes through the setter so the reset arc is redrawn.
        setProgressRotation(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the endless animator so it stops invalidating a view that is no longer attached.
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 40 dp, unless the parent's measure spec limits or fixes the size.
        int defaultSize = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke plus the left padding is taken off all four sides of the square.
        float inset = paint.getStrokeWidth() / 2 + getPaddingLeft();
        float size = Math.min(getWidth(), getHeight());
        // Centres a square of the shorter side. For a 200×100 view, the square is 100 wide and
        // starts at x = 50, before the inset.
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        paint.setColor(colors[colorIndex]);
        // The fractions are added before scaling. For example, startTrim 0.1, progressRotation 0.2
        // and spinRotation 0.5 start the arc at 288 degrees.
        float startAngle = (startTrim + progressRotation + spinRotation) * 360f;
        float sweepAngle = (endTrim - startTrim) * 360f;
        // Equal trims give a zero sweep, and nothing is drawn.
        if (sweepAngle != 0) {
            // drawArc measures 0 degrees from three o'clock; the -90 moves that start to twelve
            // o'clock.
            canvas.drawArc(arcBounds, startAngle - 90f, sweepAngle, false, paint);
        }
    }
}
