/*
 * Shows a summary of the current device's sport activity. It has total time split into days, hours
 * and minutes, a sentence with session count, active days and calories in bold black, a horizontal
 * strip of per-type totals, and a list of records. onCreate either asks the presenter to check the
 * sport app, when the device's hasYD is 1, or shows the content directly. showData,
 * showAppInstalled and showAppNotInstalled are the NewSportView callbacks that fill the views or
 * switch between the install guide and the content. Tapping a type, or the record link, routes to
 * new_sport_record; the guide's button routes to the app store and closes this screen.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.NewSportDataResponse;

import java.util.ArrayList;
import java.util.List;

@Router("new_sport")
public class NewSportActivity extends BaseActivity<NewSportPresenter> implements NewSportView {

    TextView totalDayText;
    TextView totalHourText;
    TextView totalMinuteText;
    /**
     * These names are offset from the ids: totalHourUnitText holds the day unit view,
     * totalMinuteUnitText holds the hour unit, and totalTimeUnitText holds the minute unit.
     */
    TextView totalHourUnitText;
    TextView totalMinuteUnitText;
    TextView totalTimeUnitText;
    TextView dataText;
    RecyclerView sportTypeList;
    RecyclerView sportRecordList;

    BaseQuickAdapter sportTypeAdapter;
    BaseQuickAdapter sportRecordAdapter;
    /**
     * The adapters keep these exact list instances, so showData refills them in place rather than
     * replacing them.
     */
    List<NewSportDataResponse.DataEntity.Tot_typeEntity> sportTypeData = new ArrayList<>();
    List<NewSportDataResponse.DataEntity.ListEntity> sportRecordData = new ArrayList<>();

    View guideLayout;
    View contentLayout;

    @Override
    public String getTitleString() {
        return getString(R.string.new_sport);
    }

    @Override
    protected void initViews() {
        super.initViews();
        totalDayText = (TextView) findViewById(R.id.tv_total_time_day);
        totalHourText = (TextView) findViewById(R.id.tv_total_time_hour);
        totalMinuteText = (TextView) findViewById(R.id.tv_total_time_minute);
        totalHourUnitText = (TextView) findViewById(R.id.tv_total_time_day_unit);
        totalMinuteUnitText = (TextView) findViewById(R.id.tv_total_time_hour_unit);
        totalTimeUnitText = (TextView) findViewById(R.id.tv_total_time_minute_unit);
        dataText = (TextView) findViewById(R.id.tv_data);
        sportTypeList = (RecyclerView) findViewById(R.id.rv_sport_type);
        // Per-type cards scroll horizontally, and HorizontalItemDecoration puts a 16dp gap between
        // cards but none before the first.
        sportTypeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        sportTypeList.addItemDecoration(new HorizontalItemDecoration(ScreenUtils.dpToPx(this, 16)));
        sportTypeAdapter = new BaseQuickAdapter<NewSportDataResponse.DataEntity.Tot_typeEntity, BaseViewHolder>(R.layout.item_new_sport_type, sportTypeData) {
            @Override
            protected void m(BaseViewHolder helper, NewSportDataResponse.DataEntity.Tot_typeEntity item) {
                // Each of the codes 1 to 5 passes the holder its own label string, unit string,
                // drawable, parsed color and value; any other code matches no case and passes
                // nothing.
                switch (item.type) {
                    case 1:
                        helper.w(R.id.tv_type, R.string.new_sport_type_walk);
                        helper.w(R.id.tv_data_unit, R.string.new_sport_mile_unit);
                        helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_walk);
                        helper.l(R.id.root, Color.parseColor("#4949EB"));
                        // Walk, run and bike show milesortimes unchanged, so any fraction stays.
                        helper.x(R.id.tv_data, "" + item.milesortimes);
                        break;
                    case 2:
                        helper.w(R.id.tv_type, R.string.new_sport_type_run);
                        helper.w(R.id.tv_data_unit, R.string.new_sport_mile_unit);
                        helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_run);
                        helper.l(R.id.root, Color.parseColor("#F36F4A"));
                        helper.x(R.id.tv_data, "" + item.milesortimes);
                        break;
                    case 3:
                        helper.w(R.id.tv_type, R.string.new_sport_type_bike);
                        helper.w(R.id.tv_data_unit, R.string.new_sport_mile_unit);
                        helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_bike);
                        helper.l(R.id.root, Color.parseColor("#4092FB"));
                        helper.x(R.id.tv_data, "" + item.milesortimes);
                        break;
                    case 4:
                        helper.w(R.id.tv_type, R.string.new_sport_type_skip);
                        helper.w(R.id.tv_data_unit, R.string.new_sport_count);
                        helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_skip);
                        helper.l(R.id.root, Color.parseColor("#FF9A46"));
                        // Skip and sit-up truncate the value to an int, so 12.7 is shown as "12".
                        helper.x(R.id.tv_data, "" + (int) item.milesortimes);
                        break;
                    case 5:
                        helper.w(R.id.tv_type, R.string.new_sport_type_situp);
                        helper.w(R.id.tv_data_unit, R.string.new_sport_count);
                        helper.q(R.id.iv_type, R.drawable.ic_new_sport_type_situp);
                        helper.l(R.id.root, Color.parseColor("#55B64E"));
                        helper.x(R.id.tv_data, "" + (int) item.milesortimes);
                        break;
                }
            }
        };
        sportTypeList.setAdapter(sportTypeAdapter);
        sportTypeAdapter.V(new BaseQuickAdapter.j_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                // Looks up the type of the tapped position in sportTypeData and sends it as PARAM;
                // NewSportRecordActivity declares PARAM as an int param and uses it to pick its
                // title and total.
                open(AppUriBuilder.create().setPath("new_sport_record")
                        .addParam("PARAM", sportTypeData.get(position).type).build());
            }
        });

        sportRecordList = (RecyclerView) findViewById(R.id.rv_sport_record);
        sportRecordList.setLayoutManager(new LinearLayoutManager(this));
        sportRecordAdapter = new NewSportRecordAdapter(R.layout.item_new_sport_record, sportRecordData);
        sportRecordList.setAdapter(sportRecordAdapter);
        findViewById(R.id.tv_sport_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same path but with no PARAM, which leaves sportType at -1 in
                // NewSportRecordActivity, so that screen titles itself generically and totals
                // time.
                open("SecurityGuard://new_sport_record");
            }
        });

        TextView guideTipText = findViewById(R.id.tv_guide_tip);
        guideTipText.setText(R.string.new_sport_guide);

        guideLayout = findViewById(R.id.layout_guide);
        // Exactly one of these two is visible after showAppInstalled or showAppNotInstalled.
        contentLayout = findViewById(R.id.layout_content);

        findViewById(R.id.btn_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppStore();
            }
        });
    }

    /**
     * Opens the app store route and then calls finish(), so this screen is closed rather than left
     * behind the store.
     */
    private void openAppStore() {
        open("SecurityGuard://appStore");
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current device is dereferenced without a null check, so one must be selected before
        // this screen opens.
        Device device = getApp().getCurrentDevice();
        // When hasYD is 1, the presenter gets the device and the extra string that AppSettings
        // stores under its did; any other value skips the check and shows the content at once.
        if (device.hasYD == 1) {
            mAction.checkSportApp(device, AppSettings.getInstance().getExtra(device.did));
        } else {
            showAppInstalled();
        }
    }

    @Override
    public void showData(NewSportDataResponse.DataEntity data) {
        // tot_time is treated as seconds. For example, 93,780 gives 1,563 minutes, which splits
        // into 1 day with 123 minutes left, then into 2 hours and 3 minutes.
        int totalm = (int) (data.total.tot_time / 60);
        int days = totalm / (60 * 24);
        totalm %= 60 * 24;
        int hours = totalm / 60;
        int minutes = totalm % 60;
        // The day and hour parts are only ever made visible here and never hidden, so a zero part
        // keeps whatever visibility the layout gives it.
        if (days != 0) {
            totalDayText.setVisibility(View.VISIBLE);
            // This is the day unit view, despite the field name.
            totalHourUnitText.setVisibility(View.VISIBLE);
            totalDayText.setText(days + "");
        }
        if (hours != 0) {
            totalHourText.setVisibility(View.VISIBLE);
            totalMinuteUnitText.setVisibility(View.VISIBLE);
            totalHourText.setText(hours + "");
        }
        // The minute unit and value are always set, so a total under one minute shows "0".
        totalTimeUnitText.setVisibility(View.VISIBLE);
        totalMinuteText.setText(minutes + "");
        String times = data.total.tot_times + getString(R.string.new_sport_times_unit);
        String day = data.total.tot_day + getString(R.string.new_sport_day_unit);
        // Calories are truncated to an int before the unit string is appended.
        String heat = (int) data.total.tot_calory + getString(R.string.new_sport_heat_unit);
        String content = getString(R.string.new_sport_data, times, day, heat);
        // Each part is searched from the previous part's position, so the new_sport_data format
        // must contain times, day and heat in that order. A part that is not found gives -1, which
        // is not a valid span start.
        int positionTimes = content.indexOf(times);
        int positionDay = content.indexOf(day, positionTimes);
        int positionHeat = content.indexOf(heat, positionDay);
        SpannableString spannableString = new SpannableString(content);
        // Each of the three parts gets a black color span and a bold span over exactly its own
        // characters.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), positionTimes, positionTimes + times.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), positionTimes, positionTimes + times.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), positionDay, positionDay + day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), positionDay, positionDay + day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), positionHeat, positionHeat + heat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), positionHeat, positionHeat + heat.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dataText.setText(spannableString);
        // Clearing, refilling, then notifying keeps each adapter in step with the list it holds.
        sportTypeData.clear();
        sportTypeData.addAll(data.tot_type);
        sportTypeAdapter.notifyDataSetChanged();
        sportRecordData.clear();
        sportRecordData.addAll(data.list);
        sportRecordAdapter.notifyDataSetChanged();
        // Only the record list decides the empty state; an empty tot_type just leaves the type
        // strip blank.
        if (sportRecordData.size() == 0) {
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
    public NewSportPresenter getAction() {
        // Builds a new NewSportPresenter bound to this activity on every call.
        return new NewSportPresenter(this);
    }

    @Override
    public void showAppNotInstalled() {
        // Shows the install guide, whose button leads to openAppStore, and hides the summary.
        guideLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void showAppInstalled() {
        guideLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_new_sport;
    }

}
