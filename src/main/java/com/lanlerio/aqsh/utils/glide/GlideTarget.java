/*
 * A Glide drawable target built on SimpleTarget, whose ready callback receives the loaded drawable
 * and runs no statements.
 */
package com.lanlerio.aqsh.utils.glide;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class GlideTarget extends SimpleTarget<Drawable> {
    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

    }
}
