// Small replacement for BaseRecyclerViewAdapterHelper: the "load more" row at the end of a list
// (spinner while loading, a tap-to-retry text after a failure, nothing at the end).
package com.chad.library.adapter.base.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int status = STATUS_DEFAULT;
    private final int retryViewId = View.generateViewId();
    private ProgressBar progressView;
    private TextView retryView;

    /** Id of the view that is tapped to retry a failed load. */
    public int d() {
        return retryViewId;
    }

    /** Sets the status (STATUS_DEFAULT, STATUS_LOADING, STATUS_FAIL, STATUS_END). */
    public void i(int status) {
        this.status = status;
        update();
    }

    public int getStatus() {
        return status;
    }

    public View createView(Context context, ViewGroup parent) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressView = new ProgressBar(context);
        layout.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        retryView = new TextView(context);
        retryView.setId(retryViewId);
        retryView.setGravity(Gravity.CENTER);
        retryView.setText("Tap to retry");
        layout.addView(retryView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        update();
        return layout;
    }

    public View getRetryView() {
        return retryView;
    }

    private void update() {
        if (progressView == null) {
            return;
        }
        // STATUS_DEFAULT shows the spinner here and STATUS_END shows nothing, while the library's
        // LoadMoreView hides every view in STATUS_DEFAULT and shows an end view in STATUS_END.
        progressView.setVisibility(status == STATUS_LOADING || status == STATUS_DEFAULT ? View.VISIBLE : View.GONE);
        retryView.setVisibility(status == STATUS_FAIL ? View.VISIBLE : View.GONE);
    }
}
