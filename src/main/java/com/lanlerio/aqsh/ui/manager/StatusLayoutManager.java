/*
 * Configures and drives a status overlay. A Builder collects layout ids, ViewStubs and listeners,
 * and build() copies them into final fields. The constructor then creates a RootFrameLayout that
 * fills its parent and immediately adds the status views. Callers place getRootView() in their
 * hierarchy and switch states through the show methods, which all delegate to that layout. Because
 * RootFrameLayout reads these fields during construction, every option must be set on the Builder
 * before build().
 */
package com.lanlerio.aqsh.ui.manager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.LayoutRes;

public class StatusLayoutManager {
    // 状态: 正在加载
    public static final int STATUS_LOADING = 2;
    // 状态: 空数据
    public static final int STATUS_EMPTY = 1;
    // 状态: 错误
    public static final int STATUS_ERROR = 5;
    // 状态: 网络错误
    public static final int STATUS_NETWORK = 4;
    // 状态: 自定义视图
    public static final int STATUS_CUSTOM = 3;
    // 状态: 内容 (no status view is kept under this key, so every status view is hidden)
    public static final int STATUS_CONTENT = 0;

    /**
     * Used to create the RootFrameLayout and to inflate the loading and empty layouts.
     */
    final Context context;
    final int emptyLayoutId;
    /**
     * A stub is null unless the matching Builder setter ran, and a null stub means that status
     * cannot be shown.
     */
    final ViewStub noNetworkStub;
    /**
     * The default retry view id for the no-network view; it is replaced when retryViewId is
     * nonzero.
     */
    final int noNetworkLayoutId;
    final ViewStub errorStub;
    final int errorLayoutId;
    final ViewStub customStub;
    final int customLayoutId;
    final int loadingLayoutId;

    final StatusListener statusListener;
    /**
     * When nonzero, this id is used as the retry view id in every stub-inflated view, overriding
     * the per-layout ids.
     */
    final int retryViewId;
    final RetryListener retryListener;
    /**
     * Used for the loading state only when loadingLayoutId is 0.
     */
    final View loadingView;

    final RootFrameLayout rootFrameLayout;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public StatusLayoutManager(Builder builder) {
        context = builder.context;

        emptyLayoutId = builder.emptyLayoutId;

        noNetworkStub = builder.noNetworkStub;
        noNetworkLayoutId = builder.noNetworkLayoutId;

        errorStub = builder.errorStub;
        errorLayoutId = builder.errorLayoutId;

        customStub = builder.customStub;
        customLayoutId = builder.customLayoutId;

        loadingLayoutId = builder.loadingLayoutId;

        statusListener = builder.statusListener;

        retryViewId = builder.retryViewId;
        retryListener = builder.retryListener;

        loadingView = builder.loadingView;

        rootFrameLayout = new RootFrameLayout(context);
        // Match-parent in both directions, so the overlay covers the whole area given to the root
        // view.
        rootFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Every field above must already be assigned, because this call reads them straight away
        // to add the status views.
        rootFrameLayout.setStatusLayoutManager(this);
    }

    /**
     * Returns the container that callers attach to their view hierarchy; the show methods act on
     * it.
     */
    public View getRootView() {
        return rootFrameLayout;
    }

    /**
     * 显示正在加载状态
     */
    public void showLoading() {
        rootFrameLayout.showLoading();
    }

    /**
     * 显示错误状态
     */
    public void showError() {
        rootFrameLayout.showError();
    }

    /**
     * 显示空状态
     */
    public void showEmpty() {
        rootFrameLayout.showEmpty();
    }

    /**
     * 显示内容: hides every status view, so the content under them shows.
     */
    public void showContent() {
        rootFrameLayout.showContent();
    }

    /**
     * Each setter returns this for chaining. Calling a layout setter twice replaces the earlier
     * stub with a new one.
     */
    public static final class Builder {
        private Context context;
        private int emptyLayoutId;

        private ViewStub noNetworkStub;
        private ViewStub errorStub;
        private ViewStub customStub;
        private int noNetworkLayoutId;
        private int errorLayoutId;
        private int customLayoutId;
        private int loadingLayoutId;
        private StatusListener statusListener;
        private int retryViewId;
        private RetryListener retryListener;
        public View loadingView;

        public Builder(Context context) {
            this.context = context;
        }

        public StatusLayoutManager build() {
            return new StatusLayoutManager(this);
        }

        public Builder setLoadingView(View loadingView) {
            this.loadingView = loadingView;
            return this;
        }

        public Builder setErrorLayout(@LayoutRes int errorLayout) {
            // Stubs are created here with the builder's context and are added to the layout only
            // at construction.
            errorStub = new ViewStub(context);
            errorStub.setLayoutResource(errorLayout);
            return this;
        }

        public Builder setCustomLayout(@LayoutRes int customLayout) {
            customStub = new ViewStub(context);
            customStub.setLayoutResource(customLayout);
            return this;
        }

        /**
         * The empty layout is inflated at construction, unlike the error, custom and no-network
         * layouts, which stay stubs until needed.
         */
        public Builder setEmptyLayout(@LayoutRes int emptyLayoutId) {
            this.emptyLayoutId = emptyLayoutId;
            return this;
        }

        public Builder setNoNetworkLayout(@LayoutRes int noNetworkLayout) {
            noNetworkStub = new ViewStub(context);
            noNetworkStub.setLayoutResource(noNetworkLayout);
            return this;
        }

        public Builder setRetryListener(RetryListener retryListener) {
            this.retryListener = retryListener;
            return this;
        }

        public Builder setStatusListener(StatusListener statusListener) {
            this.statusListener = statusListener;
            return this;
        }

        /**
         * A zero id keeps the per-layout default that bindRetry receives.
         */
        public Builder setRetryViewId(int retryViewId) {
            this.retryViewId = retryViewId;
            return this;
        }
    }
}
