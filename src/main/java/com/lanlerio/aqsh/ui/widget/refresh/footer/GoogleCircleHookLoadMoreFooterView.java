/*
 * Footer for a swipe-to-load layout that drives a circular progress spinner while content is
 * pulled up to load more. The layout's trigger callbacks feed it in turn. onMove fades the spinner
 * in and rotates it with the pull distance. onLoadMore starts the spinning animation, and onReset
 * stops it and restores full opacity. The two pixel sizes read in the constructor set the pull
 * needed for full opacity and the scale of the rotation.
 */
package com.lanlerio.aqsh.ui.widget.refresh.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.aspsine.swipetoloadlayout.SwipeLoadMoreTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.lanlerio.aqsh.ui.widget.refresh.widget.GoogleCircleProgressView;
import com.lanlerio.dawoodwatches.R;

public class GoogleCircleHookLoadMoreFooterView extends FrameLayout implements SwipeTrigger, SwipeLoadMoreTrigger {

    private GoogleCircleProgressView progressView;

    private int loadMoreHeight;
    private int finalOffset;

    public GoogleCircleHookLoadMoreFooterView(Context context) {
        this(context, null);
    }

    public GoogleCircleHookLoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoogleCircleHookLoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadMoreHeight = context.getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_google);
        finalOffset = context.getResources().getDimensionPixelOffset(R.dimen.load_more_final_offset_google);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child with this id must exist in the inflated layout, because every callback below
        // uses progressView without a null check.
        progressView = (GoogleCircleProgressView) findViewById(R.id.googleProgress);
        progressView.setColorSchemeResources(R.color.google_blue, R.color.google_red, R.color.google_yellow, R.color.google_green);

        progressView.setStartEndTrim(0f, 0.75f);
    }

    @Override
    public void onLoadMore() {
        progressView.start();
    }

    @Override
    public void onPrepare() {
        progressView.setStartEndTrim(0f, 0.75f);
    }

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // The offset is negated so that an upward pull, reported here as negative, gives positive
        // alpha and rotation; for example, with loadMoreHeight 100 px, y = -50 becomes 50 and sets
        // alpha 0.5.
        y = -y;
        final float scale = (float) y / loadMoreHeight;
        ViewCompat.setAlpha(progressView, scale);
        // Once isComplete is set, the rotation stays where it was while alpha keeps tracking the
        // offset.
        if (!isComplete) {
            float progress = (float) y / finalOffset;
            progressView.setProgressRotation(progress);
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onReset() {
        progressView.stop();
        ViewCompat.setAlpha(progressView, 1.0f);
    }
}
