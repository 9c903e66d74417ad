/*
 * Hosts the status views (loading, empty, error, no-network, custom) and switches which one is
 * visible. StatusLayoutManager creates this layout and hands itself over through
 * setStatusLayoutManager, and every method here then reads its configuration from that manager.
 * Loading and empty views are inflated and added at once. Error, no-network and custom layouts are
 * added as ViewStubs and inflated on demand by ensureInflated. Each real view is kept in a
 * status-keyed map, and showOnly walks that map to show one view, hide the rest and report changes
 * to the optional StatusListener.
 */
package com.lanlerio.aqsh.ui.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

public class RootFrameLayout extends FrameLayout {
    /**
     * Holds the configuration read by every inflate and show step; it is set only through
     * setStatusLayoutManager.
     */
    private StatusLayoutManager statusLayoutManager;
    /**
     * Maps a status constant to its real view. STATUS_CONTENT never gets an entry, and a stub's
     * status gets one only after inflation.
     */
    private SparseArray<View> statusViews = new SparseArray<>();

    public RootFrameLayout(Context context) {
        super(context);
    }

    public RootFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 确保 ViewStub 被 inflate
     *
     * @param status 状态
     */
    private boolean ensureInflated(int status) {
        // A cached view means this status is already inflated. A ViewStub leaves its parent when
        // it inflates, so inflating it a second time would fail; returning early avoids that.
        View statusView = statusViews.get(status);
        boolean result = true;

        if (statusView != null) {
            return true;
        }

        // Statuses without a case here (loading, empty, content) leave result true and store
        // nothing.
        switch (status) {
            case StatusLayoutManager.STATUS_ERROR:
                if (statusLayoutManager.errorStub != null) {
                    // Inflation swaps the stub for the real view at the stub's place in this
                    // layout. This works only because addStatusViews already added the stub as a
                    // child.
                    statusView = statusLayoutManager.errorStub.inflate();
                    // The layout id is passed as the fallback retry view id; bindRetry uses the
                    // builder's retryViewId instead when that is nonzero.
                    bindRetry(statusView, statusLayoutManager.errorLayoutId);
                } else {
                    result = false;
                }
                break;

            case StatusLayoutManager.STATUS_NETWORK:
                if (statusLayoutManager.noNetworkStub != null) {
                    statusView = statusLayoutManager.noNetworkStub.inflate();
                    bindRetry(statusView, statusLayoutManager.noNetworkLayoutId);
                } else {
                    result = false;
                }
                break;

            case StatusLayoutManager.STATUS_CUSTOM:
                if (statusLayoutManager.customStub != null) {
                    statusView = statusLayoutManager.customStub.inflate();
                    bindRetry(statusView, statusLayoutManager.customLayoutId);
                } else {
                    result = false;
                }
                break;
        }

        // Caching under the status lets later calls skip inflation and lets showOnly find the
        // view.
        if (statusView != null) {
            statusViews.put(status, statusView);
        }

        return result;
    }


    /**
     * 显示指定的状态, 隐藏其他状态
     *
     * @param status 状态
     */
    private void showOnly(int status) {
        // Only views already in the map are touched; stubs that were never inflated stay as they
        // are. Example: with {EMPTY=1, LOADING=2}, showOnly(1) shows empty and hides loading,
        // while showOnly(0) hides both because key 0 is never stored.
        for (int i = 0; i < statusViews.size(); i++) {
            int key = statusViews.keyAt(i);
            View statusView = statusViews.valueAt(i);

            if (key == status) {
                // onViewShown fires on every call, even if the view was already visible.
                statusView.setVisibility(VISIBLE);
                final StatusListener statusListener = statusLayoutManager.statusListener;
                if (statusListener != null) {
                    statusListener.onViewShown(statusView, key);
                }
            } else {
                // onViewHidden fires only when a view actually changes to GONE, so repeated calls
                // do not repeat it.
                if (statusView.getVisibility() != GONE) {
                    statusView.setVisibility(GONE);
                    final StatusListener statusListener = statusLayoutManager.statusListener;
                    if (statusListener != null) {
                        statusListener.onViewHidden(statusView, key);
                    }
                }
            }
        }
    }

    /**
     * A loading layout id takes precedence over a prebuilt loading view. If neither is set, no
     * loading entry exists and showLoading does nothing.
     */
    public void addStatusViews() {
        if (statusLayoutManager.loadingLayoutId != 0) {
            inflateAndAdd(statusLayoutManager.loadingLayoutId, StatusLayoutManager.STATUS_LOADING);
        } else if (statusLayoutManager.loadingView != null) {
            addStatusView(StatusLayoutManager.STATUS_LOADING, statusLayoutManager.loadingView);
        }

        if (statusLayoutManager.emptyLayoutId != 0) {
            inflateAndAdd(statusLayoutManager.emptyLayoutId, StatusLayoutManager.STATUS_EMPTY);
        }

        // Stubs become children now so that a later inflate() has a parent to swap into.
        if (statusLayoutManager.errorStub != null) {
            addView(statusLayoutManager.errorStub);
        }

        if (statusLayoutManager.customStub != null) {
            addView(statusLayoutManager.customStub);
        }

        if (statusLayoutManager.noNetworkStub != null) {
            addView(statusLayoutManager.noNetworkStub);
        }
    }

    public void inflateAndAdd(@LayoutRes int layoutId, int status) {
        // With a null parent, the layout root's own layout_ attributes are dropped, and addView
        // then gives it FrameLayout's default params.
        View view = LayoutInflater.from(statusLayoutManager.context).inflate(layoutId, null);
        statusViews.put(status, view);
        addView(view);
    }

    /**
     * 添加自定义的状态视图
     *
     * @param status 状态
     * @param view   状态视图
     */
    public void addStatusView(int status, @NonNull View view) {
        statusViews.put(status, view);
        addView(view);
    }

    /**
     * A nonzero retryViewId from the builder overrides the id passed in. If no child has that id,
     * or no RetryListener is set, no click handler is bound.
     */
    public void bindRetry(View statusView, int retryViewId) {
        int viewId = statusLayoutManager.retryViewId;
        if (viewId != 0) {
            retryViewId = viewId;
        }

        View retryView = statusView.findViewById(retryViewId);
        if (retryView != null) {
            if (statusLayoutManager.retryListener != null) {
                retryView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time from the manager's final field.
                        statusLayoutManager.retryListener.onRetry();
                    }
                });
            }
        }
    }

    /**
     * 显示加载中的状态视图
     */
    public void showLoading() {
        // With no loading view configured, this does nothing and leaves the current visibility as
        // it is.
        View statusView = statusViews.get(StatusLayoutManager.STATUS_LOADING);
        if (statusView != null) {
            showOnly(StatusLayoutManager.STATUS_LOADING);
        }
    }

    /**
     * 显示错误状态的视图
     */
    public void showError() {
        // Shows the error view only if its stub exists or was already inflated; otherwise
        // visibility is left unchanged.
        if (ensureInflated(StatusLayoutManager.STATUS_ERROR)) {
            showOnly(StatusLayoutManager.STATUS_ERROR);
        }
    }

    /**
     * 显示空数据的状态视图
     */
    public void showEmpty() {
        View statusView = statusViews.get(StatusLayoutManager.STATUS_EMPTY);
        if (statusView != null) {
            showOnly(StatusLayoutManager.STATUS_EMPTY);
        }
    }

    /**
     * 显示内容, 隐藏全部状态视图
     */
    public void showContent() {
        // Each status view that was still visible receives onViewHidden, and no view receives
        // onViewShown.
        showOnly(StatusLayoutManager.STATUS_CONTENT);
    }

    /**
     * Called from the StatusLayoutManager constructor; it adds all configured status views as soon
     * as the manager is stored.
     */
    public void setStatusLayoutManager(StatusLayoutManager statusLayoutManager) {
        this.statusLayoutManager = statusLayoutManager;
        addStatusViews();
    }
}
