/*
 * Wires the list and the SwipeToLoadLayout once during initViews, so both gesture listeners point
 * at this activity and the adapter is attached before any data arrives. A subclass starts a load
 * in onRefresh or onLoadMore, fills the adapter, then calls performAction. That call is the one
 * place where the spinners stop and the empty view is toggled. The swipe layout, list and
 * noDataView are inherited from BaseCommonRefreshActivity and may each be null, so every step
 * checks for them.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;

/**
 * List page on act_common_refresh_layout: the subclass supplies the adapter in createAdapter, the
 * pull and load-more gestures come to onRefresh/onLoadMore, and performAction redraws the list
 * once data has changed, ends the refresh indicators and switches between the list and the empty
 * view.
 */
public abstract class BaseRefreshActivity<T extends PageLifecycle> extends BaseCommonRefreshActivity<T>
        implements ActionPage, OnRefreshListener, OnLoadMoreListener {

    /**
     * Null until initViews runs. It stays null when the page has no list or createAdapter returns
     * null, and performAction then skips both the redraw and the empty check.
     */
    protected RecyclerView.Adapter adapter;

    /**
     * Called once per initViews, after a layout manager is in place. It may return null for a page
     * without list rows.
     */
    public abstract RecyclerView.Adapter createAdapter();

    public SwipeToLoadLayout getRefreshLayout() {
        return getSwipeLayout();
    }

    /**
     * Text of the empty view; null keeps the layout's own text.
     */
    public String getEmptyText() {
        return null;
    }

    /**
     * The list is set up right after the views are found, so createAdapter can already bind to
     * getRecyclerView().
     */
    @Override
    protected void initViews() {
        super.initViews();
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            // A layout manager already set, for example in XML, is kept. Only a missing one gets
            // the vertical LinearLayoutManager default.
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(this));
            }
            adapter = createAdapter();
            // The identity check avoids attaching again an adapter instance that is already on the
            // list.
            if (adapter != null && recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
        }
        SwipeToLoadLayout refreshLayout = getRefreshLayout();
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setOnLoadMoreListener(this);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Lets an action turn the top spinner on or off. It does nothing when the page has no refresh
     * layout.
     */
    @Override
    public void setRefreshing2(boolean refreshing) {
        if (getRefreshLayout() != null) {
            getRefreshLayout().setRefreshing(refreshing);
        }
    }

    @Override
    public void performAction() {
        SwipeToLoadLayout refreshLayout = getRefreshLayout();
        if (refreshLayout != null) {
            // Both indicators are ended because either gesture may have started the load. The
            // checks skip the setter calls for an indicator that is not running.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (refreshLayout.isLoadingMore()) {
                refreshLayout.setLoadingMore(false);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Example: a refresh that returned no rows gives getItemCount() 0, so the empty view
            // shows. A later load with 5 rows takes the else branch and hides it again.
            if (adapter.getItemCount() == 0) {
                onEmpty();
            } else {
                onNotEmpty();
            }
        }
    }

    /**
     * Shows the empty view with getEmptyText() in place of the list.
     */
    protected void onEmpty() {
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
            String emptyText = getEmptyText();
            // The text is set only when the empty view is itself a TextView. A container view
            // keeps whatever text its layout gives it.
            if (emptyText != null && noDataView instanceof TextView) {
                ((TextView) noDataView).setText(emptyText);
            }
        }
    }

    protected void onNotEmpty() {
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }
}
