/*
 * Shows the step-count screen: a header with one day's steps, calories and progress towards the
 * target, and a seven-day StepChartView with a detail line for the tapped day. Data arrives
 * through the HealthCombinedView callbacks from the StepPresenter created in getAction.
 * showWeeklyData hands the week to the chart, and the chart calls back into onDay0Selected to
 * onDay6Selected, which update the detail line. The target is chosen on a separate screen opened
 * with request code 1001; its result updates the target text, the chart and the progress bar. The
 * target text doubles as state, because showDayData parses it back into a number.
 */
package com.lanlerio.aqsh.ui.fun.health.step;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.bean.HealthData;
import com.lanlerio.aqsh.main.aqshhome.HomeOldActivity;
import com.lanlerio.aqsh.ui.fun.health.BaseHealthFragment;
import com.lanlerio.aqsh.ui.fun.health.HealthCombinedView;
import com.lanlerio.aqsh.ui.fun.health.HealthEmptyView;
import com.lanlerio.aqsh.ui.fun.health.NewHealthActivity;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.util.Date;
import java.util.List;

public class StepFragment extends BaseHealthFragment<HealthEmptyView> implements HealthCombinedView,
        View.OnClickListener,
        StepChartView.DayClickListener {
    private StepChartView chartView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last day passed to showDayData(HealthData), kept so that a new target can recompute its
     * progress.
     */
    @Nullable
    private HealthData selectedData;
    private List<HealthData> historyData;
    private TextView stepText;
    private TextView calorieText;
    private View dateLayout;
    /**
     * -1 means the host activity has not yet been asked for a weight; 0 means each day's own
     * weight is used.
     */
    private int cachedWeight = -1;

    @Override
    public int getLayoutId() {
        return R.layout.frag_step;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        valueText.setText("0");
        // showDayData compares the target text with this prompt to tell that no target has been
        // set yet.
        targetMsgView.setText(R.string.health_step_target_add);
    }

    /**
     * Stops the pull-to-refresh spinner; showDayData calls it, which is how a refresh started from
     * initTitleBar ends.
     */
    private void hideRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns whole calories as text. For example, weight 60, 10000 steps and stepover 70 give 60
     * * 10000 * 70 * 1e-5 * 1.036 = 435.12, shown as 435.
     */
    private String calcCalories(HealthData dayData) {
        if (cachedWeight == -1) {
            // Only NewHealthActivity provides a weight; other hosts use the weight carried by each day's data.
            FragmentActivity activity = getActivity();
            cachedWeight = activity instanceof NewHealthActivity ? ((NewHealthActivity) activity).getWeight() : 0;
            LogHelper.info("mCatcheWeight:" + cachedWeight);
        }

        int stepValue = dayData.step;

        float weight = dayData.weight;

        if (cachedWeight != 0) {
            weight = cachedWeight * 1.0f;
        }

        // 卡路里 = 体重 × 步数 × stepover × 1.036 / 100000
        double calorieValue = weight * stepValue * dayData.stepover * 1e-5 * 1.036;
        int calorieIntValue = (int) calorieValue;

        // Truncation can yield 0 for a short walk, so any non-zero step count shows at least 1.
        if (calorieIntValue == 0 && stepValue > 0) {
            calorieIntValue = 1;
        }

        LogHelper.info("cal:" + calorieValue + ",value:" + calorieIntValue);
        return String.valueOf(calorieIntValue);
    }

    /**
     * Percent of the target reached, capped at 100: 7500 of 10000 gives 75, and 12000 gives 100.
     * Both callers skip a zero target.
     */
    private int calcProgress(int stepValue, int step) {
        float ratio = stepValue * 1.0f / step;
        float v = Math.min(1.0f, ratio);
        return (int) (v * 100.0f);
    }

    /**
     * Fills the header for one day, or with zeros and today's date when data is null.
     */
    @Override
    public void showDayData(@Nullable HealthData data) {
        hideRefreshing();
        this.selectedData = data;
        if (valueText == null) return;
        if (data != null) {
            valueText.setText(String.valueOf(data.step));
            calValueText.setText(calcCalories(data));
            lastHealthTimeText.setText(String.format("(%1$s)", data.currentday));
            String targetTip = targetMsgView.getText().toString();
            // Progress changes only once a real target is shown; otherwise the bar keeps its
            // previous value.
            if (!getString(R.string.health_step_target_add).equals(targetTip)) {
                int target = ParseUtils.parseIntOrZero(targetTip);
                if (target != 0) {
                    progressBar.setProgress(calcProgress(data.step, target));
                }
            }
        } else {
            valueText.setText("0");
            calValueText.setText("0");
            progressBar.setProgress(0);
            String updateDate = DateUtils2.formatDateWithContextSafe("yyyy-MM-dd", new Date(), AQSHApplication.getInstance());
            lastHealthTimeText.setText(String.format("(%1$s)", updateDate));
        }
    }

    /**
     * Binds this screen's views after the base title bar is set up. Pull-to-refresh asks the host
     * activity to reload; hosts other than NewHealthActivity and HomeOldActivity get no request.
     */
    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);
        rootView = view.findViewById(R.id.root_step_head);
        bindViews();
        stepText = view.findViewById(R.id.tv_step_value);
        calorieText = view.findViewById(R.id.tv_cal_value2);
        chartView = view.findViewById(R.id.step_chart_view);
        dateLayout = view.findViewById(R.id.ll_choose_date_value);

        setTargetText.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FragmentActivity activity = getActivity();

                if (activity instanceof NewHealthActivity) {
                    NewHealthActivity newHealthActivity = (NewHealthActivity) activity;
                    newHealthActivity.refreshHealthData();
                } else if (activity instanceof HomeOldActivity) {
                    ((HomeOldActivity) activity).refreshHealthData();
                }
            }
        });
    }

    /**
     * Detail line under the chart for a tapped day; a null entry or zero steps hides the steps,
     * calories and date views instead of showing zeros.
     */
    private void showDayData(int day, HealthData data) {
        int stepValue = data != null ? data.step : 0;
        if (stepValue == 0) {
            stepText.setVisibility(View.INVISIBLE);
            calorieText.setVisibility(View.INVISIBLE);
            dateLayout.setVisibility(View.INVISIBLE);
            return;
        }

        dateLayout.setVisibility(View.VISIBLE);
        stepText.setVisibility(View.VISIBLE);
        stepText.setText(stepValue + " " + getString(R.string.health_unit_walk));

        //“消耗”下面的数值
        calorieText.setVisibility(View.VISIBLE);
        calorieText.setText(calcCalories(data) + " " + getString(R.string.health_unit_calorie));
        stepText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showTipLayout() {
        healthTipLayout.setVisibility(View.GONE);
        calLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public HealthEmptyView getAction() {
        // The presenter is built with this fragment as its view, so its results come back through
        // the HealthCombinedView methods here.
        return new StepPresenter(this);
    }

    @Override
    public void onDay2Selected(HealthData data) {
        showDayData(2, data);
    }

    @Override
    public void onDay3Selected(HealthData data) {
        showDayData(3, data);
    }

    @Override
    public void onDay4Selected(HealthData data) {
        showDayData(4, data);
    }

    @Override
    public void showWeeklyData(List<HealthData> weekData) {
        LogHelper.info("更新计步周数据");
        historyData = weekData;
        if (chartView != null) {
            chartView.setClickListener(this);
            chartView.setHealthData(weekData);
        }
    }

    @Override
    public void onDay5Selected(HealthData data) {
        showDayData(5, data);
    }

    @Override
    public void onDay6Selected(HealthData data) {
        showDayData(6, data);
    }

    @Override
    public void onDay0Selected(HealthData data) {
        showDayData(0, data);
    }

    @Override
    public void onDay1Selected(HealthData data) {
        showDayData(1, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && data != null) {//表示设置了Target
            LogHelper.info("step 目标改变");
            int target = data.getIntExtra("PARAM", -1);
            if (target > 0) {
                targetMsgView.setText(String.valueOf(target));
                chartView.setTarget(target);

                if (selectedData != null) {
                    int calcProgress = calcProgress(selectedData.step, target);
                    progressBar.setProgress(calcProgress);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Target changes come back through onActivityResult; the settings screen is opened without
        // expecting a result.
        switch (v.getId()) {
            case R.id.tv_set_target:
                openForResult("SecurityGuard://device/health/step_target", 1001);
                break;
            case R.id.btn_setting:
                open("SecurityGuard://device/health/step_setting");
                break;
        }
    }
}
