/*
 * Base screen for pull-to-refresh lists. It supplies a shared layout and, after the parent's
 * initViews, finds the SwipeToLoadLayout, the RecyclerView with id swipe_target and the
 * empty-state view. Subclasses reach the first two through getSwipeLayout and getRecyclerView,
 * which return null until initViews has run.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.lanlerio.aqsh.view2.RefreshView;
import com.lanlerio.dawoodwatches.R;

public abstract class BaseCommonRefreshActivity<T extends PageLifecycle> extends BaseActivity<T> implements RefreshView {

    SwipeToLoadLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Package-private like the two fields above, so only classes in this package can reach it
     * directly.
     */
    View noDataView;

    @Override
    public SwipeToLoadLayout getSwipeLayout() {
        return refreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_common_refresh_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        noDataView = findViewById(R.id.no_data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
