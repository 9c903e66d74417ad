/*
 * Blood-pressure page: a header with the latest pcp/pdp reading and a pull-to-refresh list of
 * readings grouped under day title rows. In home mode the host activity fetches the data and
 * delivers BpmBloodPressure rows to showBpData, which copies them into PcpPdp items. Otherwise the
 * action's onHealthRecordLoaded is asked, and onBpxyInfoList accepts PcpPdp items directly. Both
 * paths share pcpPdpList, which backs the adapter: a refresh (maxId "0") clears it and load-more
 * appends, keyed on the last item. initTitleBar must run before data arrives, since the list
 * callbacks return early while swipeLayout is null.
 */
package com.lanlerio.aqsh.ui.fun.health.bp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.BpmBloodPressure;
import com.lanlerio.aqsh.main.aqshhome.HomeOldActivity;
import com.lanlerio.aqsh.ui.fun.health.BaseHealthFragment;
import com.lanlerio.aqsh.ui.fun.health.BpxyView;
import com.lanlerio.aqsh.ui.fun.health.HealthDataView;
import com.lanlerio.aqsh.ui.fun.health.NewHealthActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.FindBpxyInfoResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BPFragment extends BaseHealthFragment<HealthDataView> implements
        BpxyView, OnRefreshListener, OnLoadMoreListener{
    /**
     * @param homeMode 为 true 时数据由所在的 Activity 加载
     */
    public static BPFragment newInstance(boolean homeMode) {
        BPFragment fragment = new BPFragment();
        fragment.homeMode = homeMode;
        return fragment;
    }

    /**
     * Decides who loads data and which list callback acts: loadBpData, showBpData, onClick and
     * onViewCreated all branch on it.
     */
    private boolean homeMode;
    /**
     * The adapter's backing list, mixing title rows and readings. It is cleared on refresh and
     * appended on load-more, then the adapter is notified.
     */
    private final List<FindBpxyInfoResponse.PcpPdp> pcpPdpList = new ArrayList<>();
    private BaseQuickAdapter<FindBpxyInfoResponse.PcpPdp, BaseViewHolder> adapter;
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    /**
     * Formats each reading's time as HH:mm; it is created in initTitleBar before the adapter can
     * bind rows.
     */
    private SimpleDateFormat timeFormat;

    private FrameLayout headContainer;

    /**
     * Routes a page request. In home mode only NewHealthActivity and HomeOldActivity hosts are
     * asked, and any other host drops the request. Otherwise the action is called with the current
     * device when it exists.
     */
    private void loadBpData(String maxId, Date date) {
        if (homeMode) {
            LogHelper.info("更新心率血压一起的数据");
            FragmentActivity activity = getActivity();
            if(activity instanceof NewHealthActivity){
                ((NewHealthActivity) activity).queryHealthData(maxId, date);
            }else if(activity instanceof HomeOldActivity){
                ((HomeOldActivity) activity).showHealthDate(maxId, date);
            }
        } else if (action != null) {
           ((HealthDataView) action).onHealthRecordLoaded(getApp().getCurrentDevice(), maxId, date);
        }
    }


    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        timeFormat = DateUtils2.createDateFormat("HH:mm");
        headContainer  = (FrameLayout) view.findViewById(R.id.fl_health_head_content);
        swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Inflates the header with the RecyclerView as layout parent but not attached, then adds
        // it to headContainer. rootView is assigned before bindViews runs.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_health_headview, recyclerView, false);
        bindViews();
        headContainer.addView(rootView);

        adapter = new BaseQuickAdapter<FindBpxyInfoResponse.PcpPdp, BaseViewHolder>(R.layout.health_item_bpm, pcpPdpList) {

            @Override
            protected void m(BaseViewHolder helper, FindBpxyInfoResponse.PcpPdp item) {
                TextView textView = helper.j(R.id.tv_data);
                if (item.isTitle) {
                    textView.setTextSize(16f);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setText(item.titleString);
                    helper.z(R.id.tv_diver, true)
                            .z(R.id.tv_diver2, true)
                            .z(R.id.tv_value, false)
                            .z(R.id.tv_date, false);
                } else {
                    textView.setTextSize(14f);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    helper.z(R.id.tv_diver, false)
                            .z(R.id.tv_diver2, false)
                            .z(R.id.tv_date, true);

                    // The value text is the formatted pcp/pdp pair, then a space, then the unit
                    // string.
                    helper.x(R.id.tv_data, getString(R.string.health_bcpbdp_value_format, item.pcp, item.pdp) + " " + getString(R.string.health_bp_unit))
                            .x(R.id.tv_date, timeFormat.format(item.createtime))
                            .z(R.id.tv_value, false);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // This fragment serves as both the refresh and the load-more listener.
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    /**
     * 设置血压头部的标题、单位与提示
     */
    @Override
    protected void showTipLayout() {
        super.showTipLayout();

        settingButton.setBackgroundResource(R.drawable.icon_bg_blood);
        lastTimeDescText.setText(R.string.health_bp_title);
        unitText.setText(R.string.health_bp_unit);
        calLayout.setVisibility(View.GONE);

        tipValue1Text.setText(R.string.health_bp_pcp_tip);
        tipDesc1Text.setText(R.string.health_bp_pcp);
        tipValue2Text.setText(R.string.health_bp_pdp_tip);
        tipDesc2Text.setText(R.string.health_bp_pdp);
        // 隐藏第三个定义
        health3Layout.setVisibility(View.INVISIBLE);

        // The send button only appears when DeviceStatusUtils.isClEnabled accepts the current
        // device. Its click listener is set either way.
        if (DeviceStatusUtils.isClEnabled(getApp().getCurrentDevice())) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }
        sendButton.setOnClickListener(this);
    }

    @Override
    public HealthDataView getAction() {
        // Each call builds a new BloodPressurePresenter bound to this fragment.
        return new BloodPressurePresenter(this);
    }

    @Override
    public void showBpData(List<BpmBloodPressure> datas, boolean refresh) {
        if(swipeLayout == null){
            return;
        }
        // Outside home mode this callback does nothing, and list data is taken by onBpxyInfoList.
        if (homeMode) {
            LogHelper.info("心率血压一起是否是刷新 心率：" + refresh);
            stopRefreshing(swipeLayout);
            if (refresh) {
                pcpPdpList.clear();
            }

            if (datas != null) {
                for (int i = 0; i < datas.size(); i++) {
                    BpmBloodPressure src = datas.get(i);

                    // Title rows keep only their text. Readings copy pcp, pdp, createtime and id,
                    // and id is what onLoadMore later sends as maxId.
                    if (src.isTitle) {
                        FindBpxyInfoResponse.PcpPdp dst = new FindBpxyInfoResponse.PcpPdp();
                        dst.isTitle = true;
                        dst.titleString = src.titleString;
                        pcpPdpList.add(dst);
                    } else {
                        FindBpxyInfoResponse.PcpPdp dst = new FindBpxyInfoResponse.PcpPdp();
                        dst.pcp = src.pcp;
                        dst.pdp = src.pdp;
                        dst.createtime = src.createtime;
                        dst.id = src.id;
                        pcpPdpList.add(dst);

                        // On refresh, index 0 is expected to be the day title inserted before the
                        // newest reading, so index 1 feeds the header. If index 1 is not a
                        // reading, the header is left unchanged.
                        if (refresh && i == 1) {
                            onBpxyInfo(dst);
                        }
                    }
                }
            } else if (refresh) {
                onBpxyInfo(null);
            }
            adapter.notifyDataSetChanged();
            // Switches between the empty and content states from the list as it now stands.
            if (pcpPdpList.isEmpty()) {
                getStatusManager().showEmpty();
            } else {
                getStatusManager().showContent();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                showLoadingDialog(R.string.command_sending);
                // Both branches differ only in the second argument, which equals homeMode.
                if (homeMode) {
                    action.onHealthSetLoaded(getApp().getCurrentDevice(), true);
                } else {
                    action.onHealthSetLoaded(getApp().getCurrentDevice(), false);
                }

                break;
        }
    }

    @Override
    public void onLoadMore() {
        Date date = null;
        String maxId = "0";
        // Pages from the last item: its id becomes maxId and its createtime the grouping date, so
        // the next page continues the same day without a new title. Example: a last reading with
        // id 812 at Mon 08:00 calls loadBpData("812", Mon 08:00). An empty list sends "0", which
        // is treated as a refresh.
        if (pcpPdpList != null && pcpPdpList.size() > 0) {
            FindBpxyInfoResponse.PcpPdp step = pcpPdpList.get(pcpPdpList.size() - 1);
            if (step != null) {
                maxId = String.valueOf(step.id);
                date = step.createtime;
            }
        }
        loadBpData(maxId, date);
    }

    @Override
    public void onRefresh() {
        // The "0" maxId marks a fresh load, so the list is replaced instead of appended.
        loadBpData("0", null);
    }

    @Override
    public int getStatusViewId() {
        return R.id.status_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the placeholder value until real data arrives. Only non-home mode starts its own
        // load, while home mode waits for the host activity.
        onBpxyInfo(null);
        if(!homeMode){
            loadBpData("0", null);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_health_bp;
    }

    @Override
    public void onBpxyInfo(FindBpxyInfoResponse.PcpPdp bpxy) {
        if (bpxy != null) {
            // Shows the value as pcp/pdp, for example 120/80, and the time in parentheses as
            // yyyy-MM-dd HH:mm.
            valueText.setText(String.format(Locale.getDefault(), "%1$d/%2$d", bpxy.pcp, bpxy.pdp));
            lastHealthTimeText.setText(String.format("(%1$s)", DateUtils2.formatDateWithContextSafe("yyyy-MM-dd HH:mm", bpxy.createtime, AQSHApplication.getInstance())));
        } else {
            // With null only the value text is reset; the time text keeps what it showed before.
            valueText.setText(R.string.health_bpm_quality_illegal);
        }
    }

    @Override
    public void onCmdResponse(BaseCmdResponse response) {
        // On code 200 a success toast is shown and the list reloads from the top so a new reading
        // can appear. Every other code only shows a failure toast.
        if (response.code == 200) {
            showShortToast(R.string.send_successfully);
            loadBpData("0", null);
        } else {
            showShortToast(R.string.send_failed);
        }
    }

    @Override
    public void onBpxyInfoList(List<FindBpxyInfoResponse.PcpPdp> datas, boolean refresh) {
        if(swipeLayout == null){
            return;
        }
        LogHelper.info("是否是刷新："+refresh);
        stopRefreshing(swipeLayout);
        if (refresh) {
            pcpPdpList.clear();
        }
        if (datas != null) {
            pcpPdpList.addAll(datas);
        }
        adapter.notifyDataSetChanged();
        if (pcpPdpList.isEmpty()) {
            getStatusManager().showEmpty();
        } else {
            getStatusManager().showContent();
        }


    }
}
