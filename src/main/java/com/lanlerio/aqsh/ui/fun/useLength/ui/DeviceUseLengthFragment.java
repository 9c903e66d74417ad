/*
 * Shows how long each app was used on a device as a refreshable list with a progress bar per row.
 * Pull-to-refresh, the retry button and setItems each ask the presenter to load data for
 * deviceType. The presenter answers through setDataType, which records the result code and total
 * and refills usageEntries, the list the adapter draws from. When the list ends up empty, onEmpty
 * uses the recorded code to choose between a no-data, offline or failed message.
 */
package com.lanlerio.aqsh.ui.fun.useLength.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshFragment;
import com.lanlerio.aqsh.ui.fun.useLength.UseLengthItemView;
import com.lanlerio.aqsh.ui.fun.useLength.UseLengthListView;
import com.lanlerio.aqsh.ui.fun.useLength.f.UseLengthData;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceUseLengthFragment extends BaseRefreshFragment<UseLengthItemView> implements View.OnClickListener, UseLengthListView {

    /**
     * Codes whose usage may be shown; the presenter keeps only rows whose code is in this list.
     */
    private List<String> appCodes = new ArrayList<>();

    /**
     * Replaced by newInstance; sent with every request this fragment starts.
     */
    private String deviceType = UseLengthData.deviceTypeA;

    private View retryView;
    private View noDataLayout;
    private TextView noDataText;
    private ImageView noDataIcon;

    /**
     * Starts at 200, so an empty list before any response shows the no-data tip.
     */
    private int loadState = 200; // 请求结果标识（1、正常：200 ；2、失败：600 3、不在线：601）
    /**
     * Holds data.totalDuration, the sum of all kept durations rather than the largest one, so each
     * bar shows a row's share of the total.
     */
    private int maxDuration;
    /**
     * The adapter is built on this same instance, so setDataType changes it in place; assigning a
     * new list would leave the adapter drawing the old one.
     */
    private List<UseLengthData.AppUseEntry> usageEntries = new ArrayList<>();

    public static DeviceUseLengthFragment newInstance(String deviceType) {
        DeviceUseLengthFragment fragment = new DeviceUseLengthFragment();
        fragment.deviceType = deviceType;
        return fragment;
    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);

        // Pull-to-refresh reloads the data; load-more stays off because one response carries every
        // row.
        getRefreshLayout().setRefreshEnabled(true);
        getRefreshLayout().setLoadMoreEnabled(false);

        noDataLayout = view.findViewById(R.id.layout_no_data);
        retryView = view.findViewById(R.id.tv_retry);
        noDataText = (TextView) view.findViewById(R.id.tv_tip);
        noDataIcon = (ImageView) view.findViewById(R.id.iv_no_data);

        retryView.setOnClickListener(this);
    }

    @Override
    public List<String> getItems() {
        return appCodes;
    }

    @Override
    public String getType() {
        return deviceType;
    }

    @Override
    public RecyclerView.Adapter createAdapter() {
        BaseQuickAdapter adapter = new BaseQuickAdapter<UseLengthData.AppUseEntry, BaseViewHolder>(R.layout.item_device_use_length, usageEntries) {
            @Override
            protected void convert(BaseViewHolder h, UseLengthData.AppUseEntry item) {
                int duration = item.duration;

                String useLengthStr = getString(R.string.use_length_less_one_minute);
                // Remaining seconds are dropped. Example: 3725 s gives hours 1 and minutes (3725 -
                // 3600) / 60 = 2, so the hour-and-minute text is used; 7200 s gives 2 and 0, so
                // the hour-only text; 45 s gives 0 and 0, so the less-than-one-minute text stays.
                int hours = duration / 3600;
                int minutes = (duration - hours * 3600) / 60;

                if (hours > 0 && minutes > 0) {
                    useLengthStr = getString(R.string.use_length_hour_minute, hours, minutes);
                } else if (hours > 0) {
                    useLengthStr = getString(R.string.use_length_hour, hours);
                } else if (minutes > 0) {
                    useLengthStr = getString(R.string.use_length_minute, minutes);
                }

                h.q(R.id.iv_user_head, item.iconResId)
                        .setText(R.id.tv_use_length, useLengthStr)
                        .setText(R.id.tv_app_name, getString(item.nameResId));

                ProgressBar progressBar = h.getView(R.id.progress_bar);
                // 占总时长的比例
                float factor = (float) item.duration / maxDuration;
                // maxDuration is positive whenever rows exist, because setDataType adds rows only
                // then. With rows of 300 and 100 seconds the total is 400, giving 75 + 1 = 76 and
                // 25 + 1 = 26; the added 1 keeps even the shortest row visible.
                progressBar.setProgress((int) (factor * 100) + 1);
            }
        };

        adapter.k(getRecyclerView());

        return adapter;
    }

    /**
     * 有列表数据
     */
    @Override
    protected void onNotEmpty() {
        super.onNotEmpty();

        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * 无列表数据时按请求结果显示提示
     */
    @Override
    protected void onEmpty() {
        super.onEmpty();
        noDataLayout.setVisibility(View.VISIBLE);

        // A 200 reply can still end here with no rows when nothing passed the filter or the total
        // was 0. A code other than 200, 600 or 601 matches no branch, so the tip keeps its
        // previous text, icon and retry visibility.
        if (loadState == 200 && usageEntries.isEmpty()) {
            noDataText.setText(R.string.use_length_no_data);
            noDataIcon.setImageResource(R.drawable.use_length_ic_no_data);
            retryView.setVisibility(View.GONE);
        } else if (loadState == 601) {
            noDataText.setText(R.string.use_length_device_no_line);
            noDataIcon.setImageResource(R.drawable.use_length_ic_device_no_line);
            retryView.setVisibility(View.GONE);
        } else if (loadState == 600) {
            noDataText.setText(R.string.use_length_loading_fail);
            noDataIcon.setImageResource(R.drawable.use_length_ic_loading_fail);
            retryView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public UseLengthItemView getAction() {
        // Each call builds a new presenter bound to this fragment as its view.
        return new UseLengthPresenter(this);
    }

    @Override
    public void setDataType(UseLengthData data) {

        if (data != null) { // 请求有响应

            // Stored before the list is refilled, so onEmpty sees the code of this reply.
            loadState = data.code;
            maxDuration = data.totalDuration;

            List<UseLengthData.AppUseEntry> entries = data.entries;

            // The list is filled only when there are rows and a positive total. An empty,
            // offline or failed result clears the previous rows, so no row is measured against
            // an unrelated total.
            usageEntries.clear();
            if (entries != null && !entries.isEmpty() && maxDuration > 0) {
                usageEntries.addAll(entries);
            }

        } else { // 获取数据失败
            // A null argument means the request failed. Clearing the old rows and setting 600
            // makes onEmpty show the failure tip with the retry button.
            usageEntries.clear();
            loadState = 600;
        }

        // Runs in both branches, after usageEntries holds the final rows, so loading ends whether
        // or not the request succeeded.
        finishLoading();
    }

    @Override
    public void setItems(List<String> appCodes) {
        // Clears and refills the same list that getItems returns, so the presenter filters against
        // these codes.
        this.appCodes.clear();
        this.appCodes.addAll(appCodes);

        // The load starts only after the codes are stored, because parsing checks each app code
        // against getItems.
        action.showSelectedName(deviceType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_retry) {
            // Shows the refresh indicator while the retried request runs for the same device type.
            getRefreshLayout().setRefreshing(true);
            action.showSelectedName(deviceType);
        }

    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Reloads with the same device type on each pull-to-refresh.
        action.showSelectedName(deviceType);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_use_length;
    }
}
