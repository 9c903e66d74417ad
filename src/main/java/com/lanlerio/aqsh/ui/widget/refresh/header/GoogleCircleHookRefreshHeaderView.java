/*
 * Header for a swipe-to-load layout that shows a circular progress spinner while content is pulled
 * down to refresh. onMove fades the spinner in with the pull and rotates it relative to a final
 * offset. onRefresh starts it spinning, and onComplete shrinks it to nothing over 300 ms. onReset
 * stops it and puts alpha and scale back to 1. Because onComplete leaves the view scaled to zero,
 * onReset has to run before the header is shown again, or the spinner stays invisible.
 */
package com.lanlerio.aqsh.ui.widget.refresh.header;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.lanlerio.aqsh.ui.widget.refresh.widget.GoogleCircleProgressView;
import com.lanlerio.dawoodwatches.R;

public class GoogleCircleHookRefreshHeaderView extends FrameLayout implements SwipeTrigger, SwipeRefreshTrigger {

    private GoogleCircleProgressView progressView;

    private int refreshHeaderHeight;
    private int refreshFinalOffset;

    public GoogleCircleHookRefreshHeaderView(Context context) {
        this(context, null);
    }

    public GoogleCircleHookRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleCircleHookRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshHeaderHeight = context.getResources().getDimensionPixelOffset(R.dimen.refresh_header_height_google);
        refreshFinalOffset = context.getResources().getDimensionPixelOffset(R.dimen.refresh_final_offset_google);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        progressView = (GoogleCircleProgressView) findViewById(R.id.googleProgress);
        progressView.setColorSchemeResources(R.color.google_blue, R.color.google_red, R.color.google_yellow, R.color.google_green);
        progressView.setStartEndTrim(0f, 0.75f);
    }

    @Override
    public void onRefresh() {
        progressView.start();
    }

    @Override
    public void onPrepare() {
        progressView.setStartEndTrim(0f, 0.75f);
    }


    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // The offset is used without negation, so a positive pull counts directly; with
        // refreshHeaderHeight 100 px, y = 50 gives alpha 0.5, and a pull past the height gives a
        // value above 1.
        final float scale = (float) y / refreshHeaderHeight;
        ViewCompat.setAlpha(progressView, scale);
        // Once isComplete is set, the rotation is frozen, while alpha still follows the offset.
        if (!isComplete) {
            float progress = (float) y / refreshFinalOffset;
            progressView.setProgressRotation(progress);
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    @TargetApi(12)
    public void onComplete() {
        // The TargetApi(12) mark reflects that View.animate() needs API level 12; the zero scale
        // set here is undone only in onReset.
        progressView.animate().scaleX(0f).scaleY(0f).setDuration(300);
    }

    @Override
    public void onReset() {
        progressView.stop();
        ViewCompat.setAlpha(progressView, 1.0f);
        ViewCompat.setScaleX(progressView, 1.0f);
        ViewCompat.setScaleY(progressView, 1.0f);
    }
}
