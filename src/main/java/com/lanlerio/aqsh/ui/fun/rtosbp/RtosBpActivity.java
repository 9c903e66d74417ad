/*
 * Lists dial entries and lets the user switch which one is in use. The presenter delivers the list
 * to showBpList, which copies it into the shared entries list and recomputes the changing flag. A
 * tap on a status button asks the presenter to update that entry, unless a change is already in
 * progress; in that case it shows a toast and reloads instead. Every status-change callback posts
 * a reload 15 seconds later.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.data.entity.RtosBpEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class RtosBpActivity extends BaseActivity<BpListPresenter> implements View.OnClickListener, BpListView {

    /**
     * The same list object is handed to the adapter, so showBpList mutates it in place instead of
     * replacing it.
     */
    private List<RtosBpEntry> entries = new ArrayList<>();
    private RtosBpAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * True while any entry has status 0; it blocks new update requests in onClick.
     */
    private boolean changing;

    @Override
    public String getTitleString() {
        return getString(R.string.rtos_bp);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_rtos_bp;
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) findViewById(R.id.rv_rtos_bp);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RtosBpAdapter(this, entries, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_bp_status) {
            if(changing) {
                showShortToast(R.string.rtos_bp_changing_tip);
                mAction.loadBpList(false);
                return;
            }
            // The tag is the row position set by RtosBpAdapter. The bounds check skips taps whose
            // tag no longer fits after the list was reloaded.
            int position = (int)v.getTag();
            if(position >= 0 && position < entries.size()) {
                RtosBpEntry rtosBpEntry = entries.get(position);
                mAction.updateBpStatus(position, rtosBpEntry);
            }
        }
    }

    @Override
    public void showBpList(List<RtosBpEntry> data) {
        entries.clear();
        entries.addAll(data);
        updateChangingState(data);
        if(adapter != null) adapter.replaceData(entries);
    }

    private void updateChangingState(List<RtosBpEntry> data) {
        // A null list leaves the flag unchanged. Statuses [1, -1, 0] set it to true at the first
        // 0; [1, -1, -1] reach the end and set it to false.
        if(data == null) {
            return;
        }
        for(int i = 0; i < data.size(); i++) {
            if(data.get(i).status == 0) {
                changing = true;
                return;
            }
        }
        changing = false;
    }

    @Override
    public void onBpStatusChanged(int position, int status) {
        // Status 0 sets the flag, but no other status clears it here; only the next list load can
        // clear it.
        if(status == 0) changing = true;
        entries.get(position).status = status;
        if(adapter != null) adapter.notifyItemChanged(position);
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        if(recyclerView != null) {
            // Each call posts its own delayed reload, so two status changes lead to two reloads.
            // The runnable skips the reload if the activity is finishing or has no presenter.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing() && mAction != null) {
                        mAction.loadBpList(true);
                    }
                }
            }, 15_000);
        }
    }

    @Override
    public BpListPresenter getAction() {
        return new BpListPresenter(this);
    }
}
