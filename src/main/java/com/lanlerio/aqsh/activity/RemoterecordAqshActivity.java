/*
 * Remote record list screen on the router path "remote/record". It is built on
 * BaseCommonRefreshActivity with a RemoteRecordPresenter. setRefreshing2 shows the no_data view
 * when its flag is true and hides it when false. The ok view is handed out as the footer.
 */
package com.lanlerio.aqsh.activity;

import android.view.View;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.presenter.RemoteRecordPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseCommonRefreshActivity;
import com.lanlerio.aqsh.view2.ListRefreshView;
import com.lanlerio.dawoodwatches.R;

@Router ("remote/record")
public class RemoterecordAqshActivity extends BaseCommonRefreshActivity<RemoteRecordPresenter> implements ListRefreshView {
    View okView;
    View noDataView2;

    @Override
    public void setRefreshing2(boolean loading){
        if (loading){
            noDataView2.setVisibility(View.VISIBLE);
        }else {
            noDataView2.setVisibility(View.GONE);
        }
    }

    @Override
    public RemoteRecordPresenter getAction() {
        return new RemoteRecordPresenter(this);
    }

    protected void initViews() {
        super.initViews();
        okView = findViewById(R.id.ok);
        noDataView2 = findViewById(R.id.no_data);
        // The title is set here, during view setup, since this class has no onCreate override.
        setTitleBarTitle(getTitleResId());
    }

    @Override
    public View getFooterView() {
        return okView;
    }

    public int getTitleResId() {
        return R.string.remote_record;
    }
    @Override
    public int getLayoutId() {
        return R.layout.act_remote_record;
    }

}
