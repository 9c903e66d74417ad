/*
 * Shows the dials of one category as a two-column staggered grid, with pull-to-refresh and
 * load-more. The category id and title come from the launching intent. Each swipe gesture asks
 * mAction for a page through loadClassBpList, and results come back through showClassBpList, which
 * either replaces or extends the shared dials list and redraws the adapter. Tapping a tile opens
 * the dial detail screen and passes it the tapped DialEntity. The hasMore flag is set by each
 * response and decides whether a load-more gesture fetches again or only clears the spinner.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp.diaClass;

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
import com.lanlerio.aqsh.ui.fun.rtosbp.ClassBpPresenter;
import com.lanlerio.aqsh.ui.fun.rtosbp.ClassBpPresenterContract;
import com.lanlerio.aqsh.ui.fun.rtosbp.ClassBpView;
import com.lanlerio.aqsh.utils.NewSpaceItemDecoration;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import app.api.ApiClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Router(value = "dialClass", intParams = "param", stringParams = "param2")
public class DialClassActivity extends BaseActivity<ClassBpPresenterContract> implements ClassBpView, OnRefreshListener, OnLoadMoreListener {

    /**
     * Read from the "PARAM" int extra in onCreate, falling back to -1 when the extra is absent,
     * and passed to every loadClassBpList call.
     */
    int categoryId;

    String title;

    private BaseQuickAdapter<DialEntity, BaseViewHolder> adapter;

    private RecyclerView recyclerView;

    private SwipeToLoadLayout swipeLayout;

    /**
     * The adapter is built over this same list, so changing it in place and then calling
     * notifyDataSetChanged is what refreshes the grid.
     */
    private List<DialEntity> dials = new ArrayList<>();
    /**
     * Set false once a response arrives null or empty, which turns later load-more gestures into a
     * plain spinner stop until a non-empty response sets it true again.
     */
    private boolean hasMore = true;

    /**
     * The null check lets this run even if it is called before initViews has bound the swipe
     * layout.
     */
    private void stopRefreshingAndLoading() {
        if (null != swipeLayout) {
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            if (swipeLayout.isLoadingMore()) {
                swipeLayout.setLoadingMore(false);
            }
        }
    }

    @Override
    public void showClassBpList(List<DialEntity> dialEntities, boolean hasMoreData) {
        stopRefreshingAndLoading();
        // A false flag clears the list first, so the page replaces the current dials; a true flag
        // keeps them and appends.
        if (!hasMoreData) {
            dials.clear();
        }
        // An empty or null page also counts as the end, so a refresh that returns nothing leaves
        // the list cleared and hasMore false.
        if (null != dialEntities && dialEntities.size() > 0) {
            hasMore = true;
            this.dials.addAll(dialEntities);
        }else{
            hasMore = false;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTitleString() {
        return title;
    }

    @Override
    protected void initViews() {
        super.initViews();

        swipeLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);

        // 瀑布流布局
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 最后需要调用这个方法，防止错位布局
                layoutManager.invalidateSpanAssignments();
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        // Spacing of 9 dp, converted to pixels for this screen, for the two columns set on the
        // layout manager.
        recyclerView.addItemDecoration(new NewSpaceItemDecoration(ScreenUtils.dp2px(getContext(), 9f), false, 2));
        adapter = new BaseQuickAdapter<DialEntity, BaseViewHolder>(R.layout.item_dial_market_info, dials) {
            @Override
            protected void convert(BaseViewHolder holder, DialEntity item) {
                ImageView iv = holder.getView(R.id.item_dial_market_iv_dial);
                // The image request sends the API client's cookie string as a header, with the
                // same drawable used as both the placeholder and the error image.
                ImageLoader.getInstance().newBuilder(getContext()).load(item.render_img_path).cacheable(true)
                        .headers(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                        .animate(false)
                        .placeholder(R.drawable.icon_error_square).error(R.drawable.icon_error_square)
                        .into(iv);
                holder.setText(R.id.item_dial_market_tv_name, item.bp_name);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // The tapped DialEntity is put under "PARAM", which is the extra that
                // DialDetailActivity reads back in its own onCreate; 101 is the request code for
                // the result.
                startActivityForResult(Routers.resolve(getContext(), "SecurityGuard://dialDetail")
                                .putExtra(
                                        "PARAM", (Serializable) dials.get(position)), 101);
            }
        });

        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);

        // Both listeners are this activity, so gestures land in onRefresh and onLoadMore below.
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so categoryId and title already hold their
        // values for anything the base setup calls.
        categoryId = getIntent().getIntExtra("PARAM", -1);
        title = getIntent().getStringExtra("PARAM2");
        super.onCreate(savedInstanceState);
        mAction.loadClassBpList(categoryId, false);
    }

    @Override
    public void onLoadMore() {
        // With no more data, this skips the request and only stops the load-more indicator, which
        // would otherwise stay spinning.
        if(!hasMore){
            stopRefreshingAndLoading();
        }else {
            mAction.loadClassBpList(categoryId, true);
        }
    }

    @Override
    public void onRefresh() {
        mAction.loadClassBpList(categoryId, false);
    }

    @Override
    public ClassBpPresenter getAction() {
        return new ClassBpPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_dial_class;
    }




}
