/*
 * Shows the user's own dials in a two-column staggered grid, with pull-to-refresh and load-more
 * paging. onCreate starts the first load as a fresh load (false). A pull repeats that, and
 * reaching the end asks for the next page (true) while hasMore allows it. The presenter's result
 * comes back through showMyDialList, which either replaces or appends to the shared dials list,
 * works out hasMore from whether the page was empty, and toggles an empty-state view. Tapping a
 * cell opens the dial detail screen for a result with request code 101, passing the tapped
 * DialEntity.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp.mydial;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.DialEntity;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.rtosbp.MyDialPresenter;
import com.lanlerio.aqsh.ui.fun.rtosbp.MyDialPresenterContract;
import com.lanlerio.aqsh.ui.fun.rtosbp.MyDialView;
import com.lanlerio.aqsh.utils.NewSpaceItemDecoration;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

import app.api.ApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Router(value = {"myDial"}, stringParams = "param2", intParams = "param")
public class MyDialActivity extends BaseActivity<MyDialPresenterContract> implements MyDialView, OnRefreshListener, OnLoadMoreListener {

    private RecyclerView recyclerView;

    private BaseQuickAdapter<DialEntity, BaseViewHolder> adapter;

    // The adapter is constructed over this exact list, so every change is made in place and
    // followed by notifyDataSetChanged.
    private List<DialEntity> dials = new ArrayList<>();
    // Starts true so the first load-more request is allowed. It turns false once a page comes back
    // null or empty.
    private boolean hasMore = true;
    private boolean isPause = false;

    private View emptyView;
    private SwipeToLoadLayout refreshLayout;

    /**
     * 获取该activity的layoutID
     *
     * @return activity的layoutID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_dial;
    }

    @Override
    public MyDialPresenter getAction() {
        return new MyDialPresenter(this);
    }

    /**
     * 获取Title
     *
     * @return title String
     */
    @Override
    public String getTitleString() {
        return getString(R.string.ds_my_dial);
    }

    @Override
    protected void initViews() {
        super.initViews();
        emptyView = findViewById(R.id.ll_my_dial_empty);
        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addItemDecoration(new NewSpaceItemDecoration(ScreenUtils.dpToPx(getContext(), 9f), false, 2));
        adapter = new BaseQuickAdapter<DialEntity, BaseViewHolder>(R.layout.item_dial_market_info, dials) {
            @Override
            protected void convert(BaseViewHolder helper, DialEntity item) {
                // Each image request sends the current ApiClient cookie as a header. The
                // error-square drawable is used as the placeholder.
                ImageLoader.getInstance().newBuilder(mContext).load(item.render_img_path).diskCache(true)
                        .headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                        .animate(false)
                        .placeholder(R.drawable.icon_error_square).into(helper.<ImageView>getView(R.id.item_dial_market_iv_dial));

                helper.setText(R.id.item_dial_market_tv_name,item.bp_name);
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The position indexes straight into dials. The Serializable cast requires
                // DialEntity to implement Serializable, or the tap throws.
                startActivityForResult(
                        Routers.resolve(getContext(), "SecurityGuard://dialDetail")
                                .putExtra("PARAM",(Serializable) dials.get(position))
                        ,101);
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);

        refreshLayout.setLoadMoreEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load is a fresh one, so dials is cleared rather than appended to.
        mAction.loadMyDialList(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // Clears whichever of the two spinners is active. It is reached from both the load-more
    // shortcut and every result.
    private void resetRefreshState() {
        if (refreshLayout != null) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (refreshLayout.isLoadingMore()) {
                refreshLayout.setLoadingMore(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        mAction.loadMyDialList(false);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMore() {
        // After an empty page no request is made, and the load-more spinner is just stopped.
        if (!hasMore) {
            resetRefreshState();
        } else {
            mAction.loadMyDialList(true);
        }
    }

    @Override
    public void showMyDialList(List<DialEntity> obj, boolean isLoadMore) {
        // Spinners are stopped before the list changes, whether or not data came back.
        resetRefreshState();
        // A refresh replaces the list and a load-more appends to it.
        if(!isLoadMore){
            dials.clear();
        }

        // A page of 10 items keeps hasMore true and appends them. An empty or null page sets it
        // false, so the next load-more only stops the spinner. Any later refresh that returns
        // items sets it true again.
        if (obj != null && obj.size() > 0) {
            hasMore = true;
            dials.addAll(obj);
        } else {
            hasMore = false;
        }
        adapter.notifyDataSetChanged();
        // The empty view depends on the combined list. An empty load-more page therefore keeps
        // existing items on screen, while an empty refresh shows the empty view.
        if (dials.isEmpty()) {
            showEmptyView();
        }else {
            emptyView.setVisibility(View.GONE);
        }

    }
}
