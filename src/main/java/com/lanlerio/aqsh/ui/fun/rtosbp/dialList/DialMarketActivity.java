/*
 * Shows a pull-to-refresh list of dial categories and opens a category screen when a row is
 * tapped. initViews attaches a vertical RecyclerView with 12dp spacing to a DialAllClassAdapter,
 * which is built over the activity's own dials list and given the activity as its click listener.
 * A pull gesture calls onRefresh, which asks the presenter to load the list. Results arrive
 * through the AppListView callback showAppList, which refills the shared list and stops the
 * spinner. Row clicks carry their position in the view tag, and onClick uses it to look the entry
 * up. Paging is switched off.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp.dialList;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.DialAllClassEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.appControl.VerticalDecoration;
import com.lanlerio.aqsh.ui.fun.rtosbp.AppListPresenter;
import com.lanlerio.aqsh.ui.fun.rtosbp.AppListPresenterContract;
import com.lanlerio.aqsh.ui.fun.rtosbp.AppListView;
import com.lanlerio.aqsh.ui.fun.rtosbp.DialAllClassAdapter;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

@Router(value = "dialMarket")
public class DialMarketActivity extends BaseActivity<AppListPresenterContract> implements AppListView, OnRefreshListener, View.OnClickListener {

    private SwipeToLoadLayout refreshLayout;
    private RecyclerView recyclerView;
    private DialAllClassAdapter adapter;

    /**
     * The same instance is handed to the adapter and read by onClick, so it is refilled in place
     * rather than reassigned.
     */
    private List<DialAllClassEntry> dials = new ArrayList<DialAllClassEntry>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_dial_market;
    }

    @Override
    protected void initViews() {
        super.initViews();

        refreshLayout = (SwipeToLoadLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new VerticalDecoration(ScreenUtils.dpToPx(this, 12f)));
        // The activity is passed in as the View.OnClickListener, so row clicks end up in onClick
        // below.
        adapter = new DialAllClassAdapter(getContext(),dials,this);
        recyclerView.setAdapter(adapter);

        //刷新
        refreshLayout.setLoadMoreEnabled(false);
        // Only pull-to-refresh is wired here, because load-more was disabled just above.
        refreshLayout.setOnRefreshListener(this);

    }



    @Override
    public void showAppList(List<DialAllClassEntry> dials) {
        // Every load replaces the whole list, so an empty or failed (null) result leaves the screen
        // with no rows.
        this.dials.clear();
        if (dials != null) {
            this.dials.addAll(dials);
        }
        adapter.replaceData(this.dials);
        // The spinner is stopped on every result, including an empty or null one.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.ds_all_class);
    }


    @Override
    public AppListPresenterContract getAction() {
        return new AppListPresenter(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result from a launched screen is only logged; the list is not reloaded
        // here.
        if (resultCode == RESULT_OK) {
            LogHelper.info("表盘状态改变，重新读取");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_root_dial_class) {
            // The tag holds the row position set when the row was bound. The bounds check drops a
            // stale position, for example tag 4 after the list has shrunk to three entries.
            int position = (int) v.getTag();
            if (position >= 0 && position < dials.size()) {
                DialAllClassEntry dialEntity = dials.get(position);
                // The category screen receives the entry's id as PARAM and its name as PARAM2.
                Intent intent = Routers.resolve(getContext(), "SecurityGuard://dialClass");
                intent.putExtra("PARAM",dialEntity.id);
                intent.putExtra("PARAM2",dialEntity.name);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        mAction.loadAppList();
    }
}
