/*
 * Lists the commands cached for the device. CacheCmdPresenter, built with this activity as its
 * view, delivers the list through setData, which hands it to the RecyclerView adapter.
 */
package com.lanlerio.aqsh.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.adapter.CacheCmdAdapter;
import com.lanlerio.aqsh.data.entity.CacheCmdEntry;
import com.lanlerio.aqsh.presenter.CacheCmdPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.view2.CacheCmdView;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

@Router("cachecmd")
public class CacheCmdActivity extends BaseActivity<CacheCmdPresenter> implements CacheCmdView {

    private List<CacheCmdEntry> cmdEntries = new ArrayList<>();
    private RecyclerView cmdListView;
    private CacheCmdAdapter cmdAdapter;

    @Override
    public CacheCmdPresenter getAction() {
        return new CacheCmdPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarTitle(getString(R.string.cache_cmd));

        cmdListView = (RecyclerView) findViewById(R.id.rv_cache_cmd);
        cmdListView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list until setData supplies data.
        cmdAdapter = new CacheCmdAdapter(this, cmdEntries);
        cmdListView.setAdapter(cmdAdapter);
    }

    @Override
    public void setData(List<CacheCmdEntry> list) {
        // The field is pointed at the new list and the adapter's contents are replaced, so both
        // refer to the presenter's list.
        cmdEntries = list;
        cmdAdapter.replaceData(cmdEntries);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_cache_cmd;
    }
}
