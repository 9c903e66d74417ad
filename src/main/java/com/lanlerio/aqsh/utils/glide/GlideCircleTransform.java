/*
 * Glide passes the decoded bitmap to transform, which cuts out its centred square and paints a
 * circle filled with that square, through a shader, onto a bitmap of the same size taken from the
 * pool. equals, hashCode and updateDiskCacheKey depend only on the class, so every instance yields
 * the same cache key and Glide reuses results across instances.
 */
package com.lanlerio.aqsh.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Crops an image to a circle: the largest centred square of the source, with everything outside
 * the inscribed circle left transparent.
 */
public class GlideCircleTransform extends BitmapTransformation {

    private static final String ID = "com.lanlerio.aqsh.utils.glide.GlideCircleTransform";
    /**
     * These bytes are the whole disk cache key, so changing ID changes the key and results cached
     * under the old one no longer match.
     */
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public GlideCircleTransform(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a 200x100 bitmap gives size 100, x 50, y 0. outWidth and outHeight play no
        // part, so the result's side equals the source's shorter side.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int x = (toTransform.getWidth() - size) / 2;
        int y = (toTransform.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Centre and radius are both size/2, so the circle touches all four edges of the square.
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
