/*
 * Draws up to four border edges inside a Shape's bounds from a RectF whose left, top, right and
 * bottom hold each edge's width rather than coordinates. With all four at zero nothing is drawn.
 * When both dash values are positive, the edges are stroked along one reused Path with a dash
 * effect; otherwise each edge is filled as a rectangle with the caller's paint. draw takes its
 * size from the Shape's width and height, which resize sets.
 */
package app.ui.border;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.Shape;

/**
 * 四边边框，可为虚线
 */
public class BorderShape extends Shape {
    private RectF borderWidths = null;

    private DashPathEffect dashEffect = null;
    private Path path = null;

    public BorderShape(RectF rectF) {
        this(rectF, 0, 0);
    }

    public BorderShape(RectF rectF, float dashWidth, float dashGap) {
        // The RectF itself is kept, not a copy; all-zero widths leave borderWidths null, so draw
        // returns at once.
        if (rectF.left != 0 || rectF.top != 0 || rectF.right != 0 || rectF.bottom != 0) {
            this.borderWidths = rectF;
            // Dashing needs both a positive dash and a positive gap, and the path is allocated
            // only for this mode, the only one that calls moveLine.
            if (dashWidth > 0 && dashGap > 0) {
                dashEffect = new DashPathEffect(new float[]{dashWidth, dashGap}, 0);
                path = new Path();
            }
        }
    }

    private void moveLine(float startX, float startY, float endX, float endY) {
        path.reset();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
    }

    public void setBorderWidths(RectF borderWidths) {
        if (borderWidths.left == 0 &&
                borderWidths.top == 0 &&
                borderWidths.right == 0 &&
                borderWidths.bottom == 0) {
            this.borderWidths = null;
        } else {
            // Copies the values into the held RectF when one exists, or into a new one otherwise.
            if (this.borderWidths == null) {
                this.borderWidths = new RectF(borderWidths);
            } else {
                this.borderWidths.set(borderWidths);
            }
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (borderWidths == null) {
            return;
        }

        final float mWidth = getWidth();
        final float mHeight = getHeight();

        if (dashEffect == null) {
            // Left
            if (borderWidths.left > 0) {
                canvas.drawRect(0, 0, borderWidths.left, mHeight, paint);
            }
            // Top
            if (borderWidths.top > 0) {
                canvas.drawRect(0, 0, mWidth, borderWidths.top, paint);
            }
            // Right
            if (borderWidths.right > 0) {
                canvas.drawRect(mWidth - borderWidths.right, 0, mWidth, mHeight, paint);
            }
            // Bottom
            if (borderWidths.bottom > 0) {
                canvas.drawRect(0, mHeight - borderWidths.bottom, mWidth, mHeight, paint);
            }
        } else {
            // The paint is switched to stroke style with the dash effect and stays that way after
            // drawing; the check skips the setters when an earlier draw already applied this
            // effect.
            if (paint.getPathEffect() != dashEffect) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setPathEffect(dashEffect);
            }

            // Left
            if (borderWidths.left > 0) {
                paint.setStrokeWidth(borderWidths.left);
                // A stroke straddles its line, so each line sits half a width in from its edge: a
                // left width of 4 draws along x = 2 and covers 0 to 4.
                moveLine(borderWidths.left / 2, 0, borderWidths.left / 2, mHeight);
                canvas.drawPath(path, paint);
            }
            // Top
            if (borderWidths.top > 0) {
                paint.setStrokeWidth(borderWidths.top);
                moveLine(0, borderWidths.top / 2, mWidth, borderWidths.top / 2);
                canvas.drawPath(path, paint);
            }
            // Right
            if (borderWidths.right > 0) {
                paint.setStrokeWidth(borderWidths.right);
                moveLine(mWidth - borderWidths.right / 2, 0, mWidth - borderWidths.right / 2, mHeight);
                canvas.drawPath(path, paint);
            }
            // Bottom
            if (borderWidths.bottom > 0) {
                paint.setStrokeWidth(borderWidths.bottom);
                moveLine(0, mHeight - borderWidths.bottom / 2, mWidth, mHeight - borderWidths.bottom / 2);
                canvas.drawPath(path, paint);
            }
        }
    }
}
