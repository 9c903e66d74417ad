/*
 * Shows a device's oxygen readings, as percentages, in a paged list with a summary header above
 * it. Setup inflates the header into its container, binds it and wires an adapter over the shared
 * entries list. Pull-to-refresh, load-more and the first view creation all go through loadHistory
 * to the presenter. The presenter answers in showOEntries, which replaces or extends the list,
 * puts the latest reading in the header on a refresh and switches between the empty and content
 * states. A last id of "0" marks a refresh, so paging and refreshing share one query path.
 */
package com.lanlerio.aqsh.ui.fun.health.healthO;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.HealthOEntry;
import com.lanlerio.aqsh.ui.fun.health.BaseHealthFragment;
import com.lanlerio.aqsh.ui.fun.health.DeviceQueryView;
import com.lanlerio.aqsh.ui.fun.health.HealthOEntryView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HealthOFragment extends BaseHealthFragment<DeviceQueryView> implements
        HealthOEntryView, OnRefreshListener, OnLoadMoreListener {

    private SwipeToLoadLayout refreshLayout;

    private RecyclerView recyclerView;

    private BaseQuickAdapter<HealthOEntry, BaseViewHolder> adapter;

    /**
     * Backing list for the adapter, which is built on this same instance, so showOEntries changes
     * it in place and it is never reassigned.
     */
    private final List<HealthOEntry> entries = new ArrayList<>();

    private SimpleDateFormat timeFormat;

    private FrameLayout headContainer;

    @Override
    protected void initTitleBar(View rootView) {
        super.initTitleBar(rootView);

        // Rows show only hours and minutes, because each day already gets its own title row.
        timeFormat = DateUtils2.createDateFormat("HH:mm");

        headContainer = rootView.findViewById(R.id.fl_health_head_content);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.swipe_target);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The header is inflated with recyclerView as layout parent but not attached. It is set as
        // this.rootView before bindViews runs and is then added to headContainer, so it sits above
        // the list rather than being an adapter item.
        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_health_headview,
                recyclerView, false);
        bindViews();
        headContainer.addView(this.rootView);

        adapter = new BaseQuickAdapter<HealthOEntry, BaseViewHolder>(R.layout.health_item_o, entries) {

            @Override
            protected void convert(BaseViewHolder helper, HealthOEntry item) {

                TextView tvValue = helper.getView(R.id.tv_value);
                TextView tvDate = helper.getView(R.id.tv_date);
                TextView tvDiver = helper.getView(R.id.tv_diver);
                TextView tvDiver2 = helper.getView(R.id.tv_diver2);

                // Rows are recycled, so both branches set visibility, size and typeface; leaving
                // out one of these resets would carry a title's bold 16sp style into a later
                // reading row.
                if (item.isTitle) {
                    tvDate.setVisibility(View.GONE);
                    tvDiver.setVisibility(View.VISIBLE);
                    tvDiver2.setVisibility(View.VISIBLE);

                    tvValue.setTextSize(16f);
                    tvValue.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    tvValue.setText(item.titleString);
                } else {
                    tvDate.setVisibility(View.VISIBLE);
                    tvDiver.setVisibility(View.GONE);
                    tvDiver2.setVisibility(View.GONE);

                    tvValue.setTextSize(14f);
                    tvValue.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    // If the time cannot be formatted, the exception is only printed and the row
                    // keeps the value text already set above.
                    try{
                        tvValue.setText(item.oxy + "%");
                        tvDate.setText(timeFormat.format(parseDate(item.c_time)));
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }
        };
        recyclerView.setAdapter(adapter);

        // Refresh and load-more both report back to this fragment, which turns them into
        // loadHistory calls.
        refreshLayout.setLoadMoreEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void showTipLayout() {
        super.showTipLayout();
        healthBgView.setBackgroundResource(R.drawable.icon_bg_health_o);
        lastTimeDescText.setText(R.string.health_o);
        unitText.setText("%");
        settingButton.setVisibility(View.GONE);

        tipValue1Text.setText(R.string.health_o_tip1);
        tipDesc1Text.setText(R.string.health_o_tip1_1);

        tipValue2Text.setText(R.string.health_o_tip2);
        tipDesc2Text.setText(R.string.health_o_tip2_1);

        tipValue3Text.setText(R.string.health_o_tip3);
        tipDesc3Text.setText(R.string.health_o_tip3_1);
    }

    @Override
    public DeviceQueryView getAction() {
        return new HealthOPresenter(this);
    }

    @Override
    public void showOEntries(HealthOEntry last, List<HealthOEntry> entries, boolean refresh) {

        // Returns early when an answer arrives before initTitleBar has found the views.
        if(refreshLayout == null){
            return;
        }

        LogHelper.info("是否是刷新：" + refresh);

        // Runs on every answer, error answers included, so the spinner always stops.
        stopRefreshing(refreshLayout);

        if (refresh) {
            // last is the first reading of the page, because the presenter skips the day title at
            // index 0; null means there were no readings, shown as "--".
            if (last != null) {
                valueText.setText(last.oxy);
                lastHealthTimeText.setText(String.format("(%1$s)", DateUtils2.formatDateWithContextSafe("yyyy-MM-dd HH:mm", parseDate(last.c_time), AQSHApplication.getInstance())));
            } else {
                valueText.setText("--");
            }

            // On error the presenter passes null entries, so a failed refresh keeps the old list
            // instead of clearing it.
            if (entries != null) {
                this.entries.clear();
            }
        }

        if (entries != null) {
            this.entries.addAll(entries);
        }

        adapter.notifyDataSetChanged();

        if(this.entries.isEmpty()){
            getStatusManager().showEmpty();
        }else{
            getStatusManager().showContent();
        }
    }

    @Override
    public void onLoadMore() {
        // Page from the id and time of the last loaded entry
        String last = "0";
        String lastTime = "";
        // The last item is always a reading, because the presenter adds each day title before its
        // reading. With an empty list, "0" is sent, which the presenter treats as a refresh.
        if (entries != null && entries.size() > 0) {
            HealthOEntry healthDataEntry = entries.get(entries.size() - 1);
            if (healthDataEntry != null) {
                last = String.valueOf(healthDataEntry.id);
                lastTime = healthDataEntry.c_time;
            }
        }

        // lastTime lets the presenter skip a duplicate day title when the next page continues the
        // same day.
        loadHistory(last, lastTime);
    }

    @Override
    public void onRefresh() {
        // An id of "0" with an empty time makes the presenter treat this as a refresh and start
        // with a fresh day title.
        loadHistory("0", "");
    }

    private void loadHistory(String last, String lastTime) {
        // The query is skipped while action holds no presenter.
        if (action != null) {
            action.showDeviceQuery(getApp().getCurrentDevice(), last, lastTime);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the first page as a refresh once the view exists.
        loadHistory("0", "");
    }

    @Override
    public int getStatusViewId() {
        return R.id.status_layout;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_health_bp;
    }

}
