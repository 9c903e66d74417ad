/*
 * Renders the image set on the view as a circle with an optional ring border. Every image setter
 * turns its input into a Bitmap and calls updateShader. updateShader wraps the bitmap in a clamped
 * BitmapShader, works out the image and border radii from the current view size, and builds a
 * center-crop matrix. onDraw fills a circle with that shader and then strokes the border. Calls
 * made before init has run only set pendingSetup, and init replays them. Size, border width and
 * overlay changes rebuild everything, while border color and color filter only touch their paints.
 */
package com.lanlerio.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.lanlerio.aqsh.R;

public class CircleImageView extends ImageView {
    /**
     * The only scale type accepted. getScaleType reports it and updateMatrix always crops to fill
     * the circle.
     */
    private static final ScaleType defaultScaleType = ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private Bitmap bitmap;
    private BitmapShader shader;
    private float borderRadius;
    private float imageRadius;
    private int borderColor = Color.BLACK;
    private int borderWidth = 0;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Stays false until init runs, which is after the superclass constructor and the field
     * initializers. While it is false, updateShader must not touch the paints, which may not exist
     * yet.
     */
    private boolean ready;
    /**
     * Set when updateShader is called before init, so a bitmap assigned during construction still
     * gets its shader built once init runs.
     */
    private boolean pendingSetup;
    private boolean borderOverlay;
    private ColorFilter colorFilter;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);

        // Indices follow the attribute order of R.styleable.CircleImageView: 0 is the border
        // color, 1 the overlay flag and 2 the border width in pixels.
        borderWidth = a.getDimensionPixelSize(2, 0);
        borderColor = a.getColor(0, Color.BLACK);
        borderOverlay = a.getBoolean(1, false);
        a.recycle();
        // init runs after the attributes are read, so a setup deferred from the superclass
        // constructor uses the styled border width and color, not the defaults.
        init();
    }
    /**
     * Returns the bitmap behind a BitmapDrawable directly. Any other drawable is rasterized at its
     * intrinsic size into a new ARGB_8888 bitmap. Returns null for a null drawable or when the
     * allocation runs out of memory; updateShader then returns early.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap;

        try {
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                // ColorDrawable and other drawables without an intrinsic size get only a tiny
                // bitmap that the shader stretches.
                bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            // The drawable is stretched to fill the whole bitmap, so a ColorDrawable fills all 2x2
            // pixels.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            return null;
        }

        return bitmap;
    }
    private void init() {
        super.setScaleType(defaultScaleType);
        ready = true;
        if (pendingSetup) {
            updateShader();
            pendingSetup = false;
        }
    }
    /**
     * Example on a 100x100 view with a 4px border and no overlay: borderRadius is (100-4)/2 = 48,
     * so the centered stroke covers radius 46 to 50. imageBounds is inset to 4..96, which gives
     * imageRadius 46, so the image meets the inner edge of the ring. With overlay on, the image
     * radius is 50 and the ring is drawn over it.
     */
    private void updateShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }

        if (null == bitmap) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Uses the current view size. Before the first layout this is 0x0, and onSizeChanged calls
        // this method again once the real size is known.
        viewBounds.set(0, 0, getWidth(), getHeight());
        borderRadius = Math.min((viewBounds.height() - borderWidth) / 2, (viewBounds.width() - borderWidth) / 2);

        imageBounds.set(viewBounds);
        if (!borderOverlay) {
            imageBounds.inset(borderWidth, borderWidth);
        }

        imageRadius = Math.min(imageBounds.height() / 2, imageBounds.width() / 2);

        updateMatrix();
        invalidate();
    }
    /**
     * Center-crop: the comparison is bitmap aspect versus bounds aspect, cross-multiplied to avoid
     * division. The side that would fall short is scaled to fit exactly; the other side overflows
     * and is centered. Example: a 200x100 bitmap in 92x92 bounds is wider, so scale = 92/100 =
     * 0.92, the scaled width is 184 and dx = (92-184)/2 = -46.
     */
    private void updateMatrix() {
        final float dx;
        final float dy;
        final float scale;
        shaderMatrix.set(null);
        if ((bitmapWidth * imageBounds.height()) > (imageBounds.width() * bitmapHeight)) {
            scale = imageBounds.height() / bitmapHeight;
            dx = (imageBounds.width() - bitmapWidth * scale) * 0.5f;
            dy = 0;
        } else {
            scale = imageBounds.width() / bitmapWidth;
            dx = 0;
            dy = (imageBounds.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // dx and dy are rounded by adding 0.5 and truncating. They are then shifted by the bounds
        // origin, so the crop lines up with imageBounds rather than with the view origin.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + imageBounds.left, (int) (dy + 0.5f) + imageBounds.top);
        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return borderColor;
    }
    public int getBorderWidth() {
        return borderWidth;
    }
    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a drawable. Both circles are centered on the view using the
        // integer-halved width and height.
        if (getDrawable() == null) {
            return;
        }
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
        // A border width of zero skips the stroke entirely.
        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only false is accepted, and it is not passed on to the superclass; true throws.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }
    public void setBorderColor(int borderColor) {
        // A color change needs no geometry rebuild, so only the paint is updated and a redraw
        // requested.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }
    public void setBorderColorResource(@ColorRes int borderColorRes) {
        setBorderColor(getContext().getResources().getColor(borderColorRes));
    }
    public void setBorderOverlay(boolean borderOverlay) {
        // Overlay decides whether imageBounds is inset, so the full rebuild is needed.
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        updateShader();
    }
    public void setBorderWidth(int borderWidth) {
        // The width feeds both radii and the image inset, so the full rebuild is needed.
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
        // The filter applies only to the image paint, not the border, and is not forwarded to the
        // superclass. Passing the same instance again does nothing.
        if (cf == colorFilter) {
            return;
        }
        colorFilter = cf;
        imagePaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }
    @Override
    public void setImageResource(@DrawableRes int resId) {
        // The superclass resolves the resource, so the bitmap is taken from the drawable it
        // produced.
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }
    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted, and it is not forwarded, since init already set it on the
        // superclass.
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
