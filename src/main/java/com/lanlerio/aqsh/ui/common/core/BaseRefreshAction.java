/*
 * Supplies empty onRefresh and onLoadMore bodies, so a subclass that pages data overrides only the
 * gesture it actually loads and inherits the other as a no-op.
 */
package com.lanlerio.aqsh.ui.common.core;

/**
 * Action of a page with pull-to-refresh and load-more. The page forwards the two gestures; an
 * action that loads pages overrides them, the others ignore them.
 */
public abstract class BaseRefreshAction<V> extends BaseAction<V> implements RefreshablePage {

    public BaseRefreshAction(V view) {
        super(view);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }
}
