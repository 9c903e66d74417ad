/*
 * Adds nothing to BaseAction; the constructor only passes the view on.
 */
package com.lanlerio.aqsh.ui.common.core;

/**
 * The presenter name of BaseAction: same view field, lifecycle hooks and subscriptions.
 */
public abstract class BasePresenter<V> extends BaseAction<V> {

    public BasePresenter(V view) {
        super(view);
    }
}
