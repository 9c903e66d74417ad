/*
 * Shows one sport type's records for a month chosen from the last six calendar months. The type
 * comes from the routed int PARAM, and -1 means no type was given. initViews builds the month
 * ranges, newest first, and a six-cell horizontal month strip. Choosing a month stores
 * selectedIndex, redraws the strip and asks the presenter for records in that month's
 * first-to-last-day range; onCreate makes the same request for index 0. showData, the
 * SportRecordView callback, sets the headline total by type: distance for 1 to 3, count for 4 and
 * 5, total time otherwise. It then fills the bold summary sentence and the record list.
 */
package com.lanlerio.aqsh.ui.fun.newsportrecord;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.NewSportDataResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@Router(value = "new_sport_record", intParams = "PARAM")
public class NewSportRecordActivity extends BaseActivity<SportRecordPresenter> implements SportRecordView {
    TextView totalDayText;
    TextView totalHourText;
    TextView totalMinuteText;
    TextView totalDayUnitText;
    TextView totalHourUnitText;
    TextView totalMinuteUnitText;
    TextView dataText;
    TextView totalTitleText;
    RecyclerView timeList;
    RecyclerView sportRecordList;
    BaseQuickAdapter timeAdapter;
    BaseQuickAdapter sportRecordAdapter;
    List<NewSportDataResponse.DataEntity.ListEntity> recordList = new ArrayList<>();
    /**
     * Each entry is {month label, first day, last day}, with dates as yyyy-MM-dd; index 0 is the
     * current month.
     */
    List<String[]> dateRanges;
    /**
     * Holds PARAM from the intent, or -1 when it is missing.
     */
    int sportType;
    /**
     * Starts at 0, so the current month is both the initial selection and the first range loaded.
     */
    int selectedIndex;

    @Override
    public String getTitleString() {
        // Types 1 to 5 each have their own title; -1 and any other value fall back to the generic
        // record title.
        switch (sportType) {
            case 1:
                return getString(R.string.new_sport_type_walk);
            case 2:
                return getString(R.string.new_sport_type_run);
            case 3:
                return getString(R.string.new_sport_type_bike);
            case 4:
                return getString(R.string.new_sport_type_skip);
            case 5:
                return getString(R.string.new_sport_type_situp);
        }
        return getString(R.string.new_sport_record);
    }

    @Override
    protected void initViews() {
        // sportType is set before super.initViews, so anything the base call reads through
        // getTitleString already sees the routed type.
        sportType = getIntent().getIntExtra("PARAM", -1);
        super.initViews();
        dataText = (TextView) findViewById(R.id.tv_data);
        totalTitleText = (TextView) findViewById(R.id.tv_total_title);
        totalDayText = (TextView) findViewById(R.id.tv_total_time_day);
        totalHourText = (TextView) findViewById(R.id.tv_total_time_hour);
        totalMinuteText = (TextView) findViewById(R.id.tv_total_time_minute);
        totalDayUnitText = (TextView) findViewById(R.id.tv_total_time_day_unit);
        totalHourUnitText = (TextView) findViewById(R.id.tv_total_time_hour_unit);
        totalMinuteUnitText = (TextView) findViewById(R.id.tv_total_time_minute_unit);
        timeList = (RecyclerView) findViewById(R.id.rv_sport_time);
        timeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        timeList.addItemDecoration(new HorizontalItemDecoration(ScreenUtils.dpToPx(this, 16)));
        // Six month cells share the row width that is left after 104dp is taken off. For example,
        // if dpToPx(104) gives 312, a 1080 px screen gives (1080 - 312) / 6 = 128 px per cell.
        int itemWidth = (ScreenUtils.screenWidth(this) - ScreenUtils.dpToPx(this, 104)) / 6;

        // the last six months, each as label, first day and last day
        Calendar c = Calendar.getInstance();
        dateRanges = new ArrayList<>();
        String[] months = getResources().getStringArray(R.array.month);
        for (int i = 0; i < 6; i++) {
            String monthRange[] = new String[3];
            // The month names array is indexed by Calendar.MONTH, which runs from 0 to 11, so it
            // needs twelve entries.
            monthRange[0] = months[c.get(Calendar.MONTH)];
            // One is added because Calendar.MONTH is zero-based; month index 2 becomes "-03-".
            // Locale.US keeps the digits ASCII for the request.
            monthRange[1] = String.format(Locale.US, "%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1);
            monthRange[2] = String.format(Locale.US, "%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1
                    , c.getActualMaximum(Calendar.DAY_OF_MONTH));
            dateRanges.add(monthRange);
            // Stepping back from January rolls the year back as well. Only month and year are
            // read, so a day clamped by the step does not matter.
            c.add(Calendar.MONTH, -1);
        }
        timeAdapter = new BaseQuickAdapter<String[], BaseViewHolder>(R.layout.item_new_sport_time, dateRanges) {
            @Override
            protected void m(BaseViewHolder helper, String[] item) {
                // The cell view from helper.j(R.id.tv_time) has its width forced to itemWidth on
                // each pass, so recycled cells keep the six-per-row sizing.
                View itemView = helper.j(R.id.tv_time);
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemWidth;
                itemView.setLayoutParams(lp);
                helper.x(R.id.tv_time, item[0]);
                // The cell at selectedIndex gets the first color and every other cell gets the
                // second.
                if (helper.getAdapterPosition() == selectedIndex) {
                    helper.l(R.id.tv_time, Color.parseColor("#7133E5"));
                } else {
                    helper.l(R.id.tv_time, Color.parseColor("#D2D2D2"));
                }
            }
        };
        timeAdapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // The whole strip is redrawn because both the previously selected cell and the new
                // one change color. The reload then sends the type as a string ("-1" when absent)
                // with the month's first and last dates.
                selectedIndex = position;
                timeAdapter.notifyDataSetChanged();
                mAction.loadSportRecords(sportType + "", dateRanges.get(selectedIndex)[1], dateRanges.get(selectedIndex)[2]);
            }
        });
        timeList.setAdapter(timeAdapter);

        sportRecordList = (RecyclerView) findViewById(R.id.rv_sport_record);
        sportRecordList.setLayoutManager(new LinearLayoutManager(this));
        sportRecordAdapter = new NewSportRecordAdapter(R.layout.item_new_sport_record, recordList);
        sportRecordList.setAdapter(sportRecordAdapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dateRanges must already be built by initViews at this point; with selectedIndex still 0,
        // this loads the current month.
        mAction.loadSportRecords(sportType + "", dateRanges.get(selectedIndex)[1], dateRanges.get(selectedIndex)[2]);
    }

    @Override
    public void showData(NewSportDataResponse.DataEntity data) {
        // The minute value and unit views are reused for every case: distance, count or minutes.
        totalMinuteUnitText.setVisibility(View.VISIBLE);
        switch (sportType) {
            case 1:
            case 2:
            case 3:
                totalTitleText.setText(R.string.new_sport_total_mile);
                // The distance total is a string and is shown exactly as received.
                totalMinuteText.setText(data.total.tot_milesortimes);
                totalMinuteUnitText.setText(R.string.new_sport_mile_unit);
                break;
            case 4:
            case 5:
                totalTitleText.setText(R.string.new_sport_total_count);
                // The regex removes the first dot and everything after it, so "120.00" becomes
                // "120".
                totalMinuteText.setText(data.total.tot_milesortimes.replaceAll("[.](.*)", ""));
                totalMinuteUnitText.setText(R.string.new_sport_count);
                break;
            // Any other type, including -1 when PARAM is absent, shows total time, split as in
            // NewSportActivity. The day and hour views are shown only when their value is not
            // zero.
            default:
                totalTitleText.setText(R.string.new_sport_total);
                // This is the same split as in NewSportActivity. For example, 7,200 seconds gives
                // 0 days, 2 hours and 0 minutes, so only the hour and minute views stay visible.
                int totalm = (int) (data.total.tot_time / 60);
                int days = totalm / (60 * 24);
                totalm %= 60 * 24;
                int hours = totalm / 60;
                int minutes = totalm % 60;
                if (days != 0) {
                    totalDayText.setVisibility(View.VISIBLE);
                    totalDayUnitText.setVisibility(View.VISIBLE);
                    totalDayText.setText(days + "");
                } else {
                    totalDayText.setVisibility(View.GONE);
                    totalDayUnitText.setVisibility(View.GONE);
                }
                if (hours != 0) {
                    totalHourText.setVisibility(View.VISIBLE);
                    totalHourUnitText.setVisibility(View.VISIBLE);
                    totalHourText.setText(hours + "");
                } else {
                    totalHourText.setVisibility(View.GONE);
                    totalHourUnitText.setVisibility(View.GONE);
                }
                totalMinuteText.setText(minutes + "");
                totalMinuteUnitText.setText(R.string.new_sport_time_unit);
                break;
        }
        // The summary sentence is built and bolded as in NewSportActivity, under the same rule
        // that the format must hold times, day and heat in that order.
        String times = data.total.tot_times + getString(R.string.new_sport_times_unit);
        String day = data.total.tot_day + getString(R.string.new_sport_day_unit);
        String heat = (int) data.total.tot_calory + getString(R.string.new_sport_heat_unit);
        String content = getString(R.string.new_sport_data, times, day, heat);
        int positionTimes = content.indexOf(times);
        int positionDay = content.indexOf(day, positionTimes);
        int positionHeat = content.indexOf(heat, positionDay);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), positionTimes, positionTimes + times.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), positionTimes, positionTimes + times.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), positionDay, positionDay + day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), positionDay, positionDay + day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), positionHeat, positionHeat + heat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), positionHeat, positionHeat + heat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dataText.setText(spannableString);
        // The list is refilled in place because sportRecordAdapter keeps this exact instance.
        recordList.clear();
        recordList.addAll(data.list);
        sportRecordAdapter.notifyDataSetChanged();
        // An empty month shows the no-data image and text and hides the record list; otherwise the
        // reverse.
        if (recordList.size() == 0) {
            findViewById(R.id.iv_no_data).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_no_data).setVisibility(View.VISIBLE);
            findViewById(R.id.rv_sport_record).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_no_data).setVisibility(View.GONE);
            findViewById(R.id.tv_no_data).setVisibility(View.GONE);
            findViewById(R.id.rv_sport_record).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public SportRecordPresenter getAction() {
        // Builds a new SportRecordPresenter bound to this activity on every call.
        return new SportRecordPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_new_sport_record;
    }
}
