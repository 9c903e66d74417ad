package com.lanlerio.aqsh.ui.common.core;

import com.lanlerio.aqsh.utils.ToastUtils;

/**
 * Fragment that tells its subclass when it becomes visible to the user and when it stops being
 * visible: shown in a pager (user visible hint), not hidden, and resumed. dispatchVisible and
 * onInvisible come strictly in pairs; the first dispatchVisible also calls onFirstVisible, the
 * later ones onReVisible, so loading can wait until the page is actually seen.
 */
public abstract class BaseLazyFragment<T extends PageLifecycle> extends BaseFragment<T> {

    private boolean visibleToUser;
    private boolean firstVisible = true;

    private boolean shouldBeVisible() {
        return isResumed() && !isHidden() && getUserVisibleHint() && getView() != null;
    }

    private void updateVisibility() {
        boolean visible = shouldBeVisible();
        if (visible == visibleToUser) {
            return;
        }
        visibleToUser = visible;
        if (visible) {
            dispatchVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * A page without an action keeps this default.
     */
    @Override
    public T getAction() {
        return null;
    }

    /**
     * Called each time the page becomes visible. Subclasses call super first, which runs
     * onFirstVisible on the first time and onReVisible afterwards.
     */
    public void dispatchVisible() {
        if (firstVisible) {
            firstVisible = false;
            onFirstVisible();
        } else {
            onReVisible();
        }
    }

    public void onFirstVisible() {
    }

    public void onReVisible() {
    }

    public void onInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        // A page whose view goes away while shown is told it is no longer visible, and a new view
        // starts again with onFirstVisible.
        if (visibleToUser) {
            visibleToUser = false;
            onInvisible();
        }
        firstVisible = true;
        super.onDestroyView();
    }

    /**
     * Short notice with an icon above the text.
     */
    public void showTipWithIcon(int msgId, int iconRes) {
        ToastUtils.obtain().setMessage(getString(msgId)).setIconRes(iconRes).setType(2).show();
    }
}
