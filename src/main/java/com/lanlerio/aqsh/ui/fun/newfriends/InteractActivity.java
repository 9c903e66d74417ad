/*
 * Paged list of device interaction entries with pull-to-refresh and load-more. The activity owns
 * interactEntries and exposes it through getInteractEntries. After a load the presenter calls
 * showContent, which stops the refresh indicators, hands the list to the adapter and switches the
 * empty view. refreshList sets hasNoMore, which makes showContent show the no-more tip; nothing in
 * this activity sets it back. The device cards from the "PARAM" extra go to the adapter with the
 * list.
 */
package com.lanlerio.aqsh.ui.fun.newfriends;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.adapter.InteractAdapter;
import com.lanlerio.aqsh.data.entity.DeviceCardEntry;
import com.lanlerio.aqsh.data.entity.InteractEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.newfriends.action.InteractPresenter;
import com.lanlerio.aqsh.ui.fun.newfriends.view.InteractView;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc: 设备交互界面
 */
@Router("device_interact")
public class InteractActivity extends BaseActivity<InteractPresenter> implements InteractView {

    private SwipeToLoadLayout refreshLayout;
    private View emptyView;
    private TextView loadMoreTipView;

    /**
     * Final so the presenter and the adapter always work on this one list instance.
     */
    private final List<InteractEntry> interactEntries = new ArrayList<>();

    /**
     * Set only to true, by refreshList; once set it stays set for the life of the activity.
     */
    private boolean hasNoMore;

    private InteractAdapter interactAdapter;

    /**
     * Ends whichever indicator is running and always shows the load-more tip. updateEmptyState may
     * hide the tip again afterwards.
     */
    private void stopRefreshing() {
        if (refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);
        if (refreshLayout.isLoadingMore())
            refreshLayout.setLoadingMore(false);
        loadMoreTipView.setVisibility(View.VISIBLE);
    }

    /**
     * An empty list shows the empty view and hides the tip; otherwise the reverse.
     */
    private void updateEmptyState() {
        if (interactEntries.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            loadMoreTipView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            loadMoreTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public InteractPresenter getAction() {
        return new InteractPresenter(this);
    }

    @Override
    public List<InteractEntry> getInteractEntries() {
        return interactEntries;
    }

    @Override
    public void refreshList() {
        hasNoMore = true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyView = findViewById(R.id.group_no_data);
        loadMoreTipView = (TextView) findViewById(R.id.tv_tip_loadmore);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The tip is hidden while a load runs, and showContent brings it back.
                loadMoreTipView.setVisibility(View.GONE);
                // Pull-to-refresh asks the server, whereas load-more calls
                // loadInteractList(false).
                mAction.loadInteractListFromServer();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreTipView.setVisibility(View.GONE);
                mAction.loadInteractList(false);
            }
        });
        refreshLayout.setLoadMoreEnabled(true);

        // Null when the "PARAM" extra is absent.
        ArrayList<DeviceCardEntry> deviceCardEntries = getIntent().getParcelableArrayListExtra("PARAM");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter receives the same list instance that the presenter fills.
        recyclerView.setAdapter(interactAdapter = new InteractAdapter(getContext(), interactEntries, deviceCardEntries));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.device_interact);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_interact;
    }

    @Override
    public void showContent() {
        stopRefreshing();
        // interactAdapter is set in initViews, so it is null only if showContent runs before
        // initViews.
        if (interactAdapter != null) {
            interactAdapter.replaceData(interactEntries);
        }
        // Once hasNoMore is true, the no-more text is applied on every showContent.
        if (hasNoMore)
            loadMoreTipView.setText(R.string.no_more_tips);

        // This runs last so the empty state overrides the tip visibility that stopRefreshing set.
        updateEmptyState();
    }
}
