/*
 * The status area is swapped in once during initViews, after super.initViews, so findViewById can
 * already reach it. The static createStatusManager is shared with BaseStatusFragment, and pages
 * only override the id getters and listeners. The resulting manager stays in a field for
 * getManager().
 */
package com.lanlerio.aqsh.ui.common.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanlerio.aqsh.ui.manager.RetryListener;
import com.lanlerio.aqsh.ui.manager.StatusLayoutManager;
import com.lanlerio.aqsh.ui.manager.StatusListener;

/**
 * Activity whose layout has a status area (the view with id getStatusViewId()). That view is put
 * inside the StatusLayoutManager's root, in the same place of the layout, with the empty and
 * loading views over it; getManager() switches between them and the content.
 */
public abstract class BaseStatusLayoutActivity<T extends PageLifecycle> extends BaseActivity<T> implements ManagedActivity {

    /**
     * Null until initViews runs. Afterwards it is set even when the page has no status area.
     */
    private StatusLayoutManager statusLayoutManager;

    /**
     * Id of the view that the status views cover; 0 means the page has none.
     */
    public int getStatusViewId() {
        return 0;
    }

    /**
     * Layout shown by showEmpty(); 0 means none.
     */
    public int getEmptyLayoutId() {
        return 0;
    }

    /**
     * Layout shown by showLoading(); 0 means none.
     */
    public int getLoadingLayoutId() {
        return 0;
    }

    public RetryListener getStatusAction() {
        return null;
    }

    public StatusListener getStatusListener() {
        return null;
    }

    @Override
    public StatusLayoutManager getManager() {
        return statusLayoutManager;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // An id of 0 skips the lookup. A nonzero id that is missing from the layout also gives a
        // null target.
        View target = getStatusViewId() != 0 ? findViewById(getStatusViewId()) : null;
        statusLayoutManager = createStatusManager(this, target, getEmptyLayoutId(), getLoadingLayoutId(),
                getStatusAction(), getStatusListener());
    }

    /**
     * Builds the manager and, when target is in a layout, puts the manager's root where target was
     * (same parent, index and layout params) with target as its first child. The page starts with
     * its content showing.
     */
    static StatusLayoutManager createStatusManager(Context context, View target, int emptyLayoutId, int loadingLayoutId,
                                                   RetryListener retryListener, StatusListener statusListener) {
        StatusLayoutManager.Builder builder = StatusLayoutManager.builder(context)
                .setEmptyLayout(emptyLayoutId)
                .setRetryListener(retryListener)
                .setStatusListener(statusListener);
        // Only a nonzero loading id is inflated. The empty layout id goes to the builder
        // unchanged, even when it is 0.
        if (loadingLayoutId != 0) {
            builder.setLoadingView(LayoutInflater.from(context).inflate(loadingLayoutId, null));
        }
        StatusLayoutManager manager = builder.build();
        // A target that is null, detached, or whose parent is not a ViewGroup leaves the layout
        // untouched, and the manager is returned without being placed.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            // Index and params are read before the removal, so the wrapper takes the target's
            // exact slot and size in its parent.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeViewAt(index);
            ViewGroup root = (ViewGroup) manager.getRootView();
            // Inside the wrapper the target fills the whole frame, while the wrapper itself takes
            // over the target's old layout params.
            root.addView(target, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(root, index, params);
        }
        manager.showContent();
        return manager;
    }
}
