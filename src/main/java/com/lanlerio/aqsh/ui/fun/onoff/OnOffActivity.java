/*
 * Shows the on/off schedule entries in a pull-to-refresh list and lets the user edit each entry's
 * time or switch. The presenter from getAction fills the list through showOnOffList after a load
 * on creation and after each pull. Time edits go from the row click straight to the presenter.
 * Switch changes arrive from CheckedListener through requestModify.
 */
package com.lanlerio.aqsh.ui.fun.onoff;

import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.OnOffInfo;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.TimePickerDialog2;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

@Router("device/onOff")
public class OnOffActivity extends BaseActivity<OnOffAction> implements OnOffView {

    /**
     * Refilled in place rather than replaced, because the adapter was built on this list object.
     */
    private final List<OnOffInfo> items = new ArrayList<>(2);
    /**
     * Declared as the base class but holds an OnOffAdapter; the toggle callbacks reach it to
     * redraw.
     */
    BaseQuickAdapter<OnOffInfo, BaseViewHolder> adapter;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public OnOffAction getAction() {
        return new OnOffPresenter(this);
    }

    @Override
    public void showOnOffList(List<OnOffInfo> l) {
        // Copies the entries instead of keeping the caller's list, but the elements are still the
        // presenter's objects, so edits made to them here are seen there too.
        items.clear();
        items.addAll(l);
        adapter.notifyDataSetChanged();
        // Stops the pull-to-refresh spinner once data arrives, including the fallback list after
        // an error.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter = new OnOffAdapter(this, R.layout.item_on_off, items));
        adapter.U(new BaseQuickAdapter.h_2() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.layout_content) {
                    // Ignores positions outside the current list, such as a click on a row that no
                    // longer exists.
                    if (position >= 0 && position < items.size()) {
                        final OnOffInfo item = items.get(position);
                        new TimePickerDialog2(OnOffActivity.this.getContext(), new TimePickerDialog2.TimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                                item.hour = hourOfDay;
                                item.mint = minuteOfHour;
                                OnOffActivity.this.adapter.notifyDataSetChanged();
                                // Sends the edited time with no callbacks, so a failed send leaves
                                // the new time shown.
                                mAction.modifyItem(item, null, null);
                            }
                        }, item.hour, item.mint, true).show();

                        return true;
                    }
                }
                return false;
            }
        });

        refreshLayout = this.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAction.loadData();
            }
        });

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(getString(R.string.onoff));
        mAction.loadData();
    }

    final void requestModify(OnOffInfo info, Callback2 callback, Callback2 callback1) {
        showLoadingDialog();
        mAction.modifyItem(info, callback, callback1);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_on_off;
    }

}
