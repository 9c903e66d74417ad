/*
 * Unlike the activity, the fragment finds its own refresh layout, list and empty view by id in
 * initTitleBar and keeps them in private fields, so all three stay null until a root view is
 * passed in. A layout without one of those ids leaves the matching feature off, because every use
 * checks for null. After filling the adapter, subclasses call finishLoading or notifyListChanged,
 * which both run performAction.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.dawoodwatches.R;

/**
 * Fragment version of BaseRefreshActivity: a list in a SwipeToLoadLayout (ids refresh and
 * swipe_target, default layout act_common_refresh_layout) whose adapter comes from createAdapter.
 * After the data changes performAction (also called as notifyListChanged or finishLoading) ends the
 * refresh indicators, redraws the list and calls onEmpty or onNotEmpty.
 */
public abstract class BaseRefreshFragment<T extends PageLifecycle> extends BaseLazyFragment<T>
        implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Set only in initTitleBar. It is null before that, when the layout has no swipe_target, or
     * when createAdapter returns null.
     */
    protected RecyclerView.Adapter adapter;

    /**
     * Null until initTitleBar runs with a root view, or when the layout lacks R.id.refresh.
     */
    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private View noDataView;

    public abstract RecyclerView.Adapter createAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.act_common_refresh_layout;
    }

    public SwipeToLoadLayout getRefreshLayout() {
        return refreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The list views are found and the adapter created before the subclass's own title bar
     * setup, so an override can use getRefreshLayout() and getRecyclerView() after super.
     */
    @Override
    protected void initTitleBar(View rootView) {
        super.initTitleBar(rootView);
        // A null root leaves all views and the adapter null, so later refresh and empty handling
        // do nothing.
        if (rootView == null) {
            return;
        }
        refreshLayout = (SwipeToLoadLayout) rootView.findViewById(R.id.refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.swipe_target);
        noDataView = rootView.findViewById(R.id.no_data);
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() == null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
            }
            // createAdapter runs after recyclerView is assigned, so an implementation may already
            // read getRecyclerView().
            adapter = createAdapter();
            if (adapter != null && recyclerView.getAdapter() != adapter) {
                recyclerView.setAdapter(adapter);
            }
        }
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
     * Ends a running refresh or load-more, redraws the list and shows the empty state when the
     * adapter has no rows.
     */
    public void performAction() {
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (refreshLayout.isLoadingMore()) {
                refreshLayout.setLoadingMore(false);
            }
        }
        // With no adapter, the empty view keeps its current visibility.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Example: an adapter holding 0 rows after a refresh shows no_data. One holding 3 rows
            // hides it.
            if (adapter.getItemCount() == 0) {
                onEmpty();
            } else {
                onNotEmpty();
            }
        }
    }

    protected void finishLoading() {
        performAction();
    }

    protected void notifyListChanged() {
        performAction();
    }

    /**
     * Only toggles visibility. Unlike the activity version, it sets no empty text.
     */
    protected void onEmpty() {
        if (noDataView != null) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    protected void onNotEmpty() {
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
    }
}
