/*
 * Shows sleep quality for the current device: a header with one day's result and a seven-row list
 * for the past week. Setup fills the weekday names, inflates the header and binds an adapter over
 * dayData, whose rows are read by position together with weekdayIndexes. showWeeklyData rebuilds
 * both lists in step from the presenter's data, placing each entry on its day and null on days
 * without one; showDayData fills the header. Both grade a day by turnover: below 28, 28 to 40, or
 * above 40.
 */
package com.lanlerio.aqsh.ui.fun.health.sleep;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.bean.HealthData;
import com.lanlerio.aqsh.ui.fun.health.BaseHealthFragment;
import com.lanlerio.aqsh.ui.fun.health.HealthBaseView;
import com.lanlerio.aqsh.ui.fun.health.HealthDataAllView;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.DateUtils2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepFragment extends BaseHealthFragment<HealthBaseView> implements HealthDataAllView {

    private RecyclerView recyclerView;

    private BaseQuickAdapter<HealthData, BaseViewHolder> adapter;

    private final int dayCount = 7;

    /**
     * One slot per day with today first; a null slot is a day without data.
     */
    private final List<HealthData> dayData = new ArrayList<>(dayCount);

    /**
     * Parallel to dayData: the weekday (0 = Sunday) of the row at the same position. The adapter
     * reads it by adapter position, so both lists must change together.
     */
    private final List<Integer> weekdayIndexes = new ArrayList<>(dayCount);

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, which is why Sunday comes first.
     */
    private final String[] weekNames = new String[dayCount];

    private FrameLayout headContainer;

    @Override
    protected void initTitleBar(View rootView) {
        super.initTitleBar(rootView);
        weekNames[0] = getString(R.string.sunday);
        weekNames[1] = getString(R.string.monday);
        weekNames[2] = getString(R.string.tuesday);
        weekNames[3] = getString(R.string.wednesday);
        weekNames[4] = getString(R.string.thursday);
        weekNames[5] = getString(R.string.friday);
        weekNames[6] = getString(R.string.saturday);

        headContainer = rootView.findViewById(R.id.fl_health_head_content);

        recyclerView = rootView.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        this.rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_health_headview,
                recyclerView, false);
        bindViews();
        headContainer.addView(this.rootView);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        adapter = new BaseQuickAdapter<HealthData, BaseViewHolder>(R.layout.item_sleep, dayData) {


            @Override
            protected void convert(BaseViewHolder helper, HealthData item) {
                com.lanlerio.library.ui.widget.TextView tvValue = helper.getView(R.id.tv_value);
                // The weekday label is taken from the parallel list at this row's position; %
                // length keeps the index within 0 to 6.
                helper.setText(R.id.tv_date, weekNames[weekdayIndexes.get(helper.getAdapterPosition()) % weekNames.length]);
                // A day without data shows "--" in the content text color.
                if (item == null) {
                    tvValue.setText("--");
                    tvValue.setTextColor(ResourcesCompat.getColor(SleepFragment.this.getResources(), R.color.textColorContent, SleepFragment.this.getContext().getTheme()));
                    return;
                }

                int tintColor;
                // Example: turnover 27 gives quality a, 40 gives b and 41 gives c; showDayData
                // uses the same cut-offs.
                if (item.turnover < 28) {
                    tvValue.setText(R.string.health_sleep_quality_a);
                    tintColor = ResourcesCompat.getColor(SleepFragment.this.getResources(), R.color.health_sleep_quality_a, SleepFragment.this.getContext().getTheme());
                } else if (item.turnover <= 40) {
                    tvValue.setText(R.string.health_sleep_quality_b);
                    tintColor = ResourcesCompat.getColor(SleepFragment.this.getResources(), R.color.health_sleep_quality_b, SleepFragment.this.getContext().getTheme());
                } else {
                    tvValue.setText(R.string.health_sleep_quality_c);
                    tintColor = ResourcesCompat.getColor(SleepFragment.this.getResources(), R.color.health_sleep_quality_c, SleepFragment.this.getContext().getTheme());
                }

                // Graded rows use white text on a background tinted with the grade's color.
                tvValue.setTextColor(Color.WHITE);
                tvValue.setBackgroundColors(tintColor, tintColor, tintColor, tintColor);
            }
        };
        recyclerView.setAdapter(adapter);

        // Clicks on the settings button go to onClick, which opens the sleep settings.
        settingButton.setOnClickListener(this);
    }

    @Override
    protected void showTipLayout() {
        super.showTipLayout();
        healthBgView.setBackgroundResource(R.drawable.icon_bg_sleep);
        lastTimeDescText.setText(R.string.health_sleep_quality);
        unitText.setText("");

        tipValue1Text.setText(R.string.health_sleep_tip2);
        tipDesc1Text.setText(R.string.health_sleep_quality_a);

        tipValue2Text.setText(R.string.health_sleep_tip3);
        tipDesc2Text.setText(R.string.health_sleep_quality_b);

        tipValue3Text.setText(R.string.health_sleep_tip4);
        tipDesc3Text.setText(R.string.health_sleep_quality_c);
    }

    @Override
    public HealthBaseView getAction() {
        return new SleepPresenter(this);
    }

    @Override
    public void showWeeklyData(List<HealthData> healthData) {
        dayData.clear();
        weekdayIndexes.clear();

        // With null or empty data both lists stay empty and the list shows no rows.
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (healthData != null && !healthData.isEmpty()) {
            // Start six days back and match entries to each day of month in turn
            calendar.setTimeInMillis(calendar.getTimeInMillis() - 518400000L);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int offset = 0;
            // Leading entries older than the week match no day, so they are skipped first.
            while (offset < healthData.size() && !DateUtils2.isDayOfMonthInLastDays(ParseUtils.parseIntOrZero(healthData.get(offset).currentday), dayCount)) offset++;
            // Entries are matched only by day-of-month number, and offset moves forward only on a
            // match, so the data must run from oldest to newest. Example: today is the 10th and
            // entries exist for days 8 and 10, giving rows 10, null, 8, null, null, null, null.
            while (dayData.size() < dayCount) {
                if (healthData.size() <= offset) {
                    // Inserting at index 0 makes today row 0 and six days ago the last row.
                    dayData.add(0, null);
                } else {
                    if (day == ParseUtils.parseIntOrZero(healthData.get(offset).currentday)) {
                        dayData.add(0, healthData.get(offset));
                        offset++;
                    } else {
                        dayData.add(0, null);
                    }
                }

                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one matches weekNames. It is
                // inserted at index 0 like dayData so positions stay aligned.
                weekdayIndexes.add(0, calendar.get(Calendar.DAY_OF_WEEK) - 1);

                // Moves to the next day, whose day of month is compared in the next pass.
                calendar.setTimeInMillis(calendar.getTimeInMillis() + 86400000L);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_setting:
                open("SecurityGuard://device/health/sleep_setting");
                break;

        }
    }

    @Override
    public void showDayData(@Nullable HealthData healthData) {
        // valueText is null until the header views are bound.
        if (valueText != null) {
            if (healthData != null) {
                if (healthData.turnover < 28) {
                    valueText.setText(R.string.health_sleep_quality_a);
                } else if (healthData.turnover <= 40) {
                    valueText.setText(R.string.health_sleep_quality_b);
                } else {
                    valueText.setText(R.string.health_sleep_quality_c);
                }

                lastHealthTimeText.setText(String.format("(%1$s)", healthData.currentday));
            } else {
                valueText.setText("--");
                // Without data the header shows today's date, so the placeholder still carries a
                // time.
                lastHealthTimeText.setText(String.format("(%1$s)", DateUtils2.formatDateWithContextSafe("yyyy-MM-dd", new Date(), AQSHApplication.getInstance())));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_sleep;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the placeholder header before any data arrives.
        showDayData(null);
    }
}
