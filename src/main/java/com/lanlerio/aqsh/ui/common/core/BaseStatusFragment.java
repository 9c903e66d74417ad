/*
 * Reuses BaseStatusLayoutActivity.createStatusManager, so fragment and activity wrap their status
 * area in the same way. The manager is built during initTitleBar and is null before that. Every
 * getter returns 0 or null by default, so a subclass overrides only the ids and listeners it
 * needs.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.view.View;

import com.lanlerio.aqsh.ui.manager.RetryListener;
import com.lanlerio.aqsh.ui.manager.StatusLayoutManager;
import com.lanlerio.aqsh.ui.manager.StatusListener;

/**
 * Fragment version of BaseStatusLayoutActivity: the view with id getStatusViewId() gets the empty
 * and loading views over it, switched through getStatusManager().
 */
public abstract class BaseStatusFragment<T extends PageLifecycle> extends BaseLazyFragment<T> {

    private StatusLayoutManager statusLayoutManager;

    public int getStatusViewId() {
        return 0;
    }

    public int getEmptyLayoutId() {
        return 0;
    }

    public int getLoadingLayoutId() {
        return 0;
    }

    public RetryListener getStatusAction() {
        return null;
    }

    public StatusListener getStatusListener() {
        return null;
    }

    public StatusLayoutManager getStatusManager() {
        return statusLayoutManager;
    }

    /**
     * The status views are set up with the title bar, so a subclass override can use
     * getStatusManager() after super.
     */
    @Override
    protected void initTitleBar(View rootView) {
        super.initTitleBar(rootView);
        // With no root view or a 0 id, the target is null. The manager is still built and shows
        // its content, but it is not placed into the layout.
        View target = rootView != null && getStatusViewId() != 0 ? rootView.findViewById(getStatusViewId()) : null;
        statusLayoutManager = BaseStatusLayoutActivity.createStatusManager(getContext(), target, getEmptyLayoutId(),
                getLoadingLayoutId(), getStatusAction(), getStatusListener());
    }
}
