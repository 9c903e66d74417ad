/*
 * Adapts Glide's drawable RequestListener to two no-argument Callback2 hooks, one for a failed
 * load and one for a ready resource; either hook may be null and is then skipped.
 */
package com.lanlerio.aqsh.utils.glide;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanlerio.aqsh.event.Callback2;

public class GlideRequestListener implements RequestListener<Drawable> {

    private Callback2 successListener;
    private Callback2 errorListener;

    public GlideRequestListener(Callback2 successListener, Callback2 errorListener) {
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (errorListener != null) {
            errorListener.call();
        }
        // Returning false leaves the failure unconsumed, so Glide still applies its own error
        // handling to the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (successListener != null) {
            successListener.call();
        }
        // Returning false lets Glide go on to deliver the drawable to the target as usual.
        return false;
    }
}
