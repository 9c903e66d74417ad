/*
 * Shows heart-rate readings as a summary of one reading at the top and a grouped, paged list
 * below, with pull-to-refresh and load-more. In standalone mode history is requested from its
 * BpmPresenter, whose results arrive in showBpmList and showBpm. In combined mode the host
 * NewHealthActivity is asked to load, and combined heart-rate and blood-pressure records are
 * converted to Bpm items in showBpData. Both paths share bpmList, which the adapter displays
 * directly, so every change is followed by notifyDataSetChanged.
 */
package com.lanlerio.aqsh.ui.fun.health.bpm;

import android.graphics.Color;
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
import com.lanlerio.aqsh.ui.fun.health.BaseHealthFragment;
import com.lanlerio.aqsh.ui.fun.health.BpmView;
import com.lanlerio.aqsh.ui.fun.health.HealthDeviceView;
import com.lanlerio.aqsh.ui.fun.health.NewHealthActivity;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.bean.Bpm;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BpmFragment extends BaseHealthFragment<HealthDeviceView> implements BpmView, OnRefreshListener, OnLoadMoreListener {
    /**
     * Created in initTitleBar over bpmList; both list paths call notifyDataSetChanged on it, so
     * they rely on initTitleBar having run first.
     */
    private BaseQuickAdapter<Bpm, BaseViewHolder> adapter;
    /**
     * Set in initTitleBar and used by the adapter to show only the hour and minute of each
     * reading.
     */
    private SimpleDateFormat timeFormat;

    /**
     * Backing list shared by the adapter and both loading paths; each item is either a day title
     * or a reading, and it is cleared only on a refresh.
     */
    private final List<Bpm> bpmList = new ArrayList<>();
    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    // 承载头部视图
    private FrameLayout headContainer;

    // 标识是心率血压一起还是单独的心率
    private boolean combinedMode;

    /**
     * The mode is stored on the field directly, not in the fragment's arguments bundle.
     */
    public static BpmFragment newInstance(boolean combinedMode) {
        BpmFragment fragment = new BpmFragment();
        fragment.combinedMode = combinedMode;
        return fragment;
    }

    /**
     * A lastId of "0" with a null lastDate asks for the first page. In combined mode the request
     * only goes out when the host activity is a NewHealthActivity; otherwise it goes to the
     * presenter if one is attached.
     */
    private void requestHistory(String lastId, Date lastDate) {
        if (combinedMode) {
            LogHelper.info("更新心率血压一起的数据");
            FragmentActivity context = getActivity();
            if (context instanceof NewHealthActivity) {
                ((NewHealthActivity) context).queryHealthData(lastId, lastDate);
            }
        } else if (action != null) {
            action.showDeviceRecord(getApp().getCurrentDevice(), lastId, lastDate);
        }
    }

    @Override
    public void showBpmList(@Nullable List<Bpm> bpm, boolean refresh) {
        // swipeLayout is assigned in initTitleBar, so a null value means the views and adapter do
        // not exist yet and the result is dropped.
        if (swipeLayout == null) {
            // 视图尚未创建
            return;
        }

        LogHelper.info("是否是刷新：" + refresh);
        stopRefreshing(swipeLayout);

        // A refresh replaces the list while load-more appends; a null page adds nothing but still
        // updates the empty or content state.
        if (refresh) {
            bpmList.clear();
        }

        if (bpm != null)
            bpmList.addAll(bpm);

        adapter.notifyDataSetChanged();
        if (bpmList.isEmpty()) {
            getStatusManager().showEmpty();
        } else {
            getStatusManager().showContent();
        }
    }

    @Override
    protected void initTitleBar(View v) {
        super.initTitleBar(v);

        // Must be set before the adapter binds any row, because convert formats each reading's
        // time with it.
        timeFormat = DateUtils2.createDateFormat("HH:mm");

        headContainer = (FrameLayout) v.findViewById(R.id.fl_health_head_content);
        swipeLayout = (SwipeToLoadLayout) v.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) v.findViewById(R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // 添加这个头
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_health_headview, recyclerView, false);
        bindViews();

        headContainer.addView(rootView);

        adapter = new BaseQuickAdapter<Bpm, BaseViewHolder>(R.layout.health_item_bpm, bpmList) {
            @Override
            protected void convert(BaseViewHolder helper, Bpm item) {
                TextView dataView = helper.getView(R.id.tv_data);
                // Title rows show the day text in bold at size 16 and toggle the four child views
                // one way; readings switch them the other way and use a smaller normal font.
                if (item.isTitle) {
                    // 标题
                    dataView.setTextSize(16);
                    dataView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    dataView.setText(item.titleString);

                    helper.z(R.id.tv_diver, true)
                            .z(R.id.tv_diver2, true)
                            .z(R.id.tv_value, false)
                            .z(R.id.tv_date, false)
                    ;
                } else {
                    // 内容
                    dataView.setTextSize(14);
                    dataView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    helper.z(R.id.tv_diver, false)
                            .z(R.id.tv_diver2, false)
                            .z(R.id.tv_date, true);

                    helper.setText(R.id.tv_data, item.bpm + " " + getString(R.string.health_bpm_unit))
                            .setText(R.id.tv_date, timeFormat.format(parseDate(item.createtime)));

                    com.lanlerio.library.ui.widget.TextView tagView = helper.getView(R.id.tv_value);
                    int pulse = item.bpm;
                    int backgroundColor;
                    int textColor = 0;
                    // Pulse bands: 1 to 59 gets the quality_c tag, anything up to 100 shows no
                    // tag, 101 to 200 gets the quality_b tag, and above 200 the tag is hidden. For
                    // example, 55 is tagged quality_c; 0 falls to the second branch because the
                    // first needs a positive value; 150 is tagged quality_b.
                    if (pulse < 60 && pulse > 0) {
                        tagView.setText(R.string.health_bpm_quality_c);
                        tagView.setVisibility(View.VISIBLE);
                        backgroundColor = Color.parseColor("#FFF6EA");
                        textColor = Color.parseColor("#FFAB2D");
                    } else if (pulse <= 100) {
                        tagView.setVisibility(View.GONE);
                        backgroundColor = 0;
                    } else if (pulse <= 200) {
                        tagView.setText(R.string.health_bpm_quality_b);
                        tagView.setVisibility(View.VISIBLE);
                        backgroundColor = Color.parseColor("#FAEDE6");
                        textColor = Color.parseColor("#FF8446");
                    } else {
                        tagView.setVisibility(View.GONE);
                        helper.w(R.id.tv_data, R.string.health_bpm_quality_illegal);
                        backgroundColor = 0;
                    }
                    // Colours are set on every bind so a recycled row does not keep a previous
                    // row's tag colours; the untagged branches use 0 for both.
                    tagView.setTextColor(textColor);
                    tagView.setBackgroundColors(backgroundColor, backgroundColor, backgroundColor, backgroundColor);
                }
            }
        };

        recyclerView.setAdapter(adapter);
        // Load-more and refresh both reach requestHistory through the listener methods below.
        swipeLayout.setLoadMoreEnabled(true);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);
    }

    @Override
    protected void showTipLayout() {
        super.showTipLayout();
        healthBgView.setBackgroundResource(R.drawable.icon_bg_heart);
        lastTimeDescText.setText(R.string.health_bpm_title);
        unitText.setText(R.string.health_bpm_unit);

        //隐藏掉按钮
        settingButton.setVisibility(View.GONE);

        tipValue1Text.setText(R.string.health_bpm_tip1);
        tipDesc1Text.setText(R.string.health_bpm_quality_b);
        tipValue2Text.setText(R.string.health_bpm_tip2);
        tipDesc2Text.setText(R.string.health_bpm_quality_a);
        tipValue3Text.setText(R.string.health_bpm_tip3);
        tipDesc3Text.setText(R.string.health_bpm_quality_c);

        // The measure button is shown only when DeviceStatusUtils.isClEnabled accepts the current
        // device; the click listener is attached either way.
        if (DeviceStatusUtils.isClEnabled(getApp().getCurrentDevice())) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.GONE);
        }
        sendButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_health_bp;
    }

    @Override
    public HealthDeviceView getAction() {
        return new BpmPresenter(this);
    }

    /**
     * Acts only in combined mode; in standalone mode the call is ignored and the list is fed by
     * showBpmList instead.
     */
    @Override
    public void showBpData(List<BpmBloodPressure> dataList, boolean refresh) {
        if (swipeLayout == null) {
            // 视图尚未创建
            return;
        }

        if (combinedMode) {
            LogHelper.info("心率血压一起是否是刷新 心率：" + refresh);
            stopRefreshing(swipeLayout);

            if (refresh) {
                bpmList.clear();
            }

            if (dataList != null) {
                // Each BpmBloodPressure is copied into a new Bpm: titles keep their text, while
                // readings take pm as the heart rate, plus the id and a formatted createtime.
                for (int i = 0; i < dataList.size(); i++) {
                    BpmBloodPressure bloodPressure = dataList.get(i);
                    if (bloodPressure.isTitle) {
                        Bpm bpm = new Bpm();
                        bpm.isTitle = true;
                        bpm.titleString = bloodPressure.titleString;
                        bpmList.add(bpm);
                    } else {
                        Bpm bpm = new Bpm();
                        bpm.bpm = bloodPressure.pm;
                        bpm.createtime = formatDate(bloodPressure.createtime);
                        bpm.id = bloodPressure.id;
                        bpmList.add(bpm);
                        // Index 1 is taken as the first reading, as when the list opens with a day
                        // title; on a refresh it becomes the summary value.
                        if (refresh && i == 1) {
                            showBpm(bpm);
                        }
                    }
                }
            } else {
                // 数据为空
                if (refresh) {
                    // A refresh with no data resets the summary to the out-of-range text.
                    showBpm(null);
                }
            }

            //更新列表
            adapter.notifyDataSetChanged();
            if (bpmList.isEmpty()) {
                getStatusManager().showEmpty();
            } else {
                getStatusManager().showContent();
            }
        }
    }


    @Override
    public void showBpm(@Nullable Bpm reportBpm) {
        // 显示值最近心率
        if (reportBpm != null && reportBpm.bpm > 0 && reportBpm.bpm <= 200) {
            valueText.setText(String.valueOf(reportBpm.bpm));
            lastHealthTimeText.setText(String.format("(%1$s)",
                    DateUtils2.formatDateWithContextSafe("yyyy-MM-dd HH:mm",
                            parseDate(reportBpm.createtime),
                            AQSHApplication.getInstance())));
        } else {
            valueText.setText(R.string.health_bpm_quality_illegal);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            showLoadingDialog(R.string.command_sending);
            // combinedMode is passed as the presenter's localConnect flag.
            action.showDeviceState(getApp().getCurrentDevice(), combinedMode);
        }
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // Paging starts from the id and time of the last entry in bpmList; an empty list keeps "0"
        // and null, so load-more on an empty list asks for the first page like a refresh.
        String lastId = "0";
        Date lastDate = null;
        if (bpmList != null && bpmList.size() > 0) {
            Bpm bpm = bpmList.get(bpmList.size() - 1);
            if (bpm != null) {
                lastId = String.valueOf(bpm.id);
                lastDate = parseDate(bpm.createtime);
            }
        }
        requestHistory(lastId, lastDate);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        requestHistory("0", null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The summary starts in the out-of-range state until data arrives; only standalone mode
        // fetches the first page here, while combined mode waits for the host.
        showBpm(null);
        if (!combinedMode)
            requestHistory("0", null);
    }

    @Override
    public void onCommandResult(BaseCmdResponse baseCmdResponse) {
        // 成功
        if (baseCmdResponse.code == 200) {
            showShortToast(R.string.send_successfully);
            requestHistory("0", null);
        } else {
            showShortToast(R.string.send_failed);
        }
    }

    @Override
    public int getStatusViewId() {
        return R.id.status_layout;
    }
}
