/*
 * Safe zone screen on the router path "device/safeZone". It picks one of two layouts through
 * AppUtils.isFeatureDisabled and shows a list next to a MapController. Each lifecycle step
 * (create, resume, pause, save state, destroy) is passed on to the map after the super call.
 * getPresenter returns the map, and activity results go on to the SafeZonePresenter2.
 */
package com.lanlerio.aqsh.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.presenter.SafeZonePresenter2;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.view2.RecyclerListView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;

import map.view.MapController;

@Router("device/safeZone")
public class SafeZoneActivity extends BaseActivity<SafeZonePresenter2> implements RecyclerListView {
    private RecyclerView recyclerView;
    private MapController mapView;

    @Override
    public int getLayoutId() {
        // initViews looks up recycler_view and map_view whichever layout is chosen, so both
        // layouts need those ids.
        if (AppUtils.isFeatureDisabled(getContext())) {
            return R.layout.device_act_hms_safe_zone;
        }
        return R.layout.device_act_safe_zone;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public SafeZonePresenter2 getAction() {
        return new SafeZonePresenter2(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = findViewById(R.id.recycler_view);
        mapView = findViewById(R.id.map_view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter gets every result, whatever the request code; the activity itself does not
        // filter them.
        mAction.onActivityResult(requestCode, resultCode, data);
    }

    public int getTitleResId() {
        return R.string.safe_area;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(getTitleResId());
        // The map's own onCreate receives the saved state, which onSaveInstanceState filled
        // through the map.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is torn down after the activity's own teardown.
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public MapController getPresenter() {
        return mapView;
    }

}
