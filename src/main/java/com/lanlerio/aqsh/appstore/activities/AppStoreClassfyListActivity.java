/*
 * Lists the apps of one category. The router passes the title as string "PARAM" and the category
 * type as int "PARAM2", and the ListPageView getters give both, plus the list view, to
 * AppDownloadPresenter.
 */
package com.lanlerio.aqsh.appstore.activities;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.appstore.presenter.AppDownloadPresenter;
import com.lanlerio.aqsh.rtos.view.ListPageView;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

@Router(value = "appstore_classfylist", stringParams = {"PARAM"}, intParams = {"PARAM2"})
public class AppStoreClassfyListActivity extends BaseActivity<AppDownloadPresenter> implements ListPageView {
    private int classfyType;

    private RecyclerView appListView;

    @Override
    protected void initViews() {
        super.initViews();
        // A missing "PARAM2" gives 0.
        classfyType = getIntent().getIntExtra("PARAM2", 0);
        appListView = (RecyclerView) findViewById(R.id.act_app_store_rv_app_list);
    }

    @Override
    public AppDownloadPresenter getAction() {
        return new AppDownloadPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_appstore_classfy_list;
    }

    @Override
    public String getTitleString() {
        // Returns null when the route carries no "PARAM".
        return getIntent().getStringExtra("PARAM");
    }

    // Returns the category type read from "PARAM2", not a number of list rows.
    @Override
    public int getItemCount() {
        return classfyType;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return appListView;
    }
}
