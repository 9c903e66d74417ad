/*
 * Shows the RTOS app store as a vertical list. Each resume asks AppListPresenter to load the apps,
 * and showStores copies the result into the list the adapter was built with. A tap on a row reads
 * the position from the view tag and opens the "rtosstore_detail" route with the chosen entry in
 * "PARAM".
 */
package com.lanlerio.aqsh.appstore.activities;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.appstore.adapter.RtosListAdapter;
import com.lanlerio.aqsh.appstore.presenter.AppListPresenter;
import com.lanlerio.aqsh.rtos.view.StoreListView;
import com.lanlerio.aqsh.data.entity.RtosStoreEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

@Router("rtosStore")
public class RtosStoreActivity extends BaseActivity<AppListPresenter> implements StoreListView, View.OnClickListener {
    private RecyclerView listView;
    private RtosListAdapter adapter;
    /**
     * This same list instance is handed to the adapter and refilled in place by showStores.
     */
    private List<RtosStoreEntry> rtosApps = new ArrayList<>();

    @Override
    protected void initViews() {
        super.initViews();

        listView = findViewById(R.id.rv_applist);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity as its click listener. The RT-enabled flag is read once,
        // when the views are built.
        adapter = new RtosListAdapter(this, rtosApps, this, DeviceStatusUtils.isRtEnabled(getApp().getCurrentDevice()));
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_rtos_store;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.app_store2);
    }

    @Override
    public AppListPresenter getAction() {
        return new AppListPresenter(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_rtos_app_List) {
            // The row view's tag holds its position. The bounds check ignores tags left over from
            // a list that has since shrunk.
            int tag = (int) v.getTag();
            if (tag >= 0 && tag < rtosApps.size()) {
                RtosStoreEntry entry = rtosApps.get(tag);
                Intent intent = Routers.resolve(getContext(), "SecurityGuard://rtosstore_detail");
                intent.putExtra("PARAM", entry);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the detail screen refreshes the list.
        mAction.loadAppList();
    }

    @Override
    public void showStores(List<RtosStoreEntry> rtosApps) {
        // Clears and refills the shared list, then also passes it to replaceData.
        this.rtosApps.clear();
        this.rtosApps.addAll(rtosApps);
        if (adapter != null) {
            adapter.replaceData(this.rtosApps);
        }
    }
}
