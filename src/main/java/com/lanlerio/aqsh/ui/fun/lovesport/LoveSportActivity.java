/*
 * Shows love-sport totals and a fixed list of four sport types. initViews binds the total views,
 * fills the list with free, run, skip and sit-up entries in that order, and sets heart rate and
 * calories to zero. Tapping a row opens the love_sport_record route with a type of 1 to 4 that
 * matches the row's position. showSportData, the LoveSportView callback, splits the total duration
 * into days, hours and minutes and fills in the texts. onCreate makes the content layout visible.
 */
package com.lanlerio.aqsh.ui.fun.lovesport;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.LoveSportResponse;

import java.util.Arrays;
import java.util.List;

@Router("love_sport")
public class LoveSportActivity extends BaseActivity<LoveSportPresenter> implements LoveSportView {

    TextView totalDayText;
    TextView totalHourText;
    TextView totalMinuteText;
    TextView totalDayUnitText;
    TextView totalHourUnitText;
    TextView totalMinuteUnitText;
    TextView heartRateText;
    TextView caloryText;
    View contentLayout;
    RecyclerView sportTypeRecycler;
    BaseQuickAdapter typeAdapter;

    @Override
    public LoveSportPresenter getAction() {
        return new LoveSportPresenter(this);
    }

    @Override
    protected void initViews() {
        super.initViews();

        totalDayText = findViewById(R.id.tv_total_time_day);
        totalHourText = findViewById(R.id.tv_total_time_hour);
        totalMinuteText = findViewById(R.id.tv_total_time_minute);

        totalDayUnitText = findViewById(R.id.tv_total_time_day_unit);
        totalHourUnitText = findViewById(R.id.tv_total_time_hour_unit);
        totalMinuteUnitText = findViewById(R.id.tv_total_time_minute_unit);

        heartRateText = findViewById(R.id.tv_heartrate_data);
        caloryText = findViewById(R.id.tv_calory_data);

        contentLayout = findViewById(R.id.layout_content);

        sportTypeRecycler = findViewById(R.id.rv_sport_type);
        sportTypeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Puts 12dp between rows and no gap above the first row.
        sportTypeRecycler.addItemDecoration(new VerticalDecoration(ScreenUtils.dpToPx(this, 12.0F)));
        // The order of this list fixes the position-to-type mapping in the click handler below.
        List<LoveSportItem> dataList = Arrays.asList(new LoveSportItem(getString(R.string.love_sport_type_free), R.drawable.ic_love_sport_free),
                new LoveSportItem(getString(R.string.love_sport_type_run), R.drawable.ic_love_sport_run),
                new LoveSportItem(getString(R.string.love_sport_type_skip), R.drawable.ic_love_sport_skip),
                new LoveSportItem(getString(R.string.love_sport_type_situp), R.drawable.ic_love_sport_situp));
        typeAdapter = new BaseQuickAdapter<LoveSportItem, BaseViewHolder>(R.layout.item_love_sport_type, dataList) {
            @Override
            protected void convert(BaseViewHolder helper, LoveSportItem item) {
                helper.q(R.id.iv_type, item.count);
                helper.x(R.id.tv_type, item.label);
            }
        };
        sportTypeRecycler.setAdapter(typeAdapter);
        typeAdapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Positions 0..3 map to types 1..4, which LoveSportDataActivity reads as free,
                // run, skip and sit-up. Any other position would leave 0.
                int param = 0;
                switch (position) {
                    case 0:
                        param = 1;
                        break;
                    case 1:
                        param = 2;
                        break;
                    case 2:
                        param = 3;
                        break;
                    case 3:
                        param = 4;
                        break;
                }
                // Sends the type as the int extra "param", the name LoveSportDataActivity reads
                // from its intent.
                open(AppUriBuilder.create().setPath("love_sport_record").addParam("param", param).build());
            }
        });

        // Zero placeholders with units stay until showSportData replaces them.
        heartRateText.setText("0" + getString(R.string.love_sport_heartrate_unit));
        caloryText.setText("0" + getString(R.string.love_sport_calory_unit));
    }

    @Override
    public void showSportData(LoveSportResponse.DataEntity data) {
        // Treats the duration as minutes. For example, 1530 gives 1 day (1530/1440), 1 hour
        // (90/60) and 30 minutes.
        int totalTime = data.duration;
        int day = totalTime / 1440;
        int hour = (totalTime % 1440) / 60;
        int min = (totalTime % 1440) % 60;

        // A zero day or hour count leaves those views' visibility and text as they were.
        if (day != 0) {
            totalDayText.setVisibility(View.VISIBLE);
            totalDayUnitText.setVisibility(View.VISIBLE);
            totalDayText.setText(day + "");
        }

        if (hour != 0) {
            totalHourText.setVisibility(View.VISIBLE);
            totalHourUnitText.setVisibility(View.VISIBLE);
            totalHourText.setText(hour + "");
        }

        // Minutes are written even when they are 0, e.g. a duration of 1440 shows 1 day and 0
        // minutes.
        totalMinuteText.setText(min + "");

        heartRateText.setText(data.heart_rate + getString(R.string.love_sport_heartrate_unit));
        caloryText.setText(data.calory + getString(R.string.love_sport_calory_unit));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_love_sport;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content becomes visible straight away, before any sport data has arrived.
        showContent();
    }

    public void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.love_sport);
    }

}
