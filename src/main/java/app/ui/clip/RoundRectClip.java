/*
 * Clips a canvas to a rounded rectangle: resize rebuilds a path from 0,0 to the given size with
 * the stored corner radii, and clip intersects the canvas clip with that path, so resize must run
 * before clip.
 */
package app.ui.clip;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

import app.ui.ShapeKit;

/**
 * 圆角剪切
 */
public class RoundRectClip extends ShapeKit.ClipShape {
    private Path mPath;
    private float[] mRadii;

    public RoundRectClip(float[] radii) {
        setRadii(radii);
    }

    @Override
    public boolean clip(Canvas canvas) {
        return canvas.clipPath(mPath);
    }

    @Override
    public void resize(int width, int height) {
        if (mRadii == null) {
            mPath = null;
        } else {
            final Path path = mPath;
            if (path == null) {
                mPath = new Path();
            } else {
                path.reset();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mPath.addRoundRect(new RectF(0, 0, width, height), mRadii, Path.Direction.CW);
            } else {
                mPath.addRoundRect(0, 0, width, height, mRadii, Path.Direction.CW);
            }
        }
    }

    public void setRadii(float[] radii) {
        // The radii are x/y pairs per corner, top-left first and going clockwise; null or fewer
        // than eight values throws, and the array is kept by reference.
        if (radii != null && radii.length >= 8) {
            mRadii = radii;
        } else {
            throw new ArrayIndexOutOfBoundsException("radii must have >= 8 values");
        }
    }
}
