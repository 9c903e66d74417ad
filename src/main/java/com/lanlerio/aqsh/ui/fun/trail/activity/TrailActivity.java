/*
 * Queries and replays a device's location trail for one day between a begin time and an end time.
 * The date button and the two time buttons hold the range only as displayed text. Pickers are
 * launched with request codes 0, 1 and 2, and onActivityResult writes their results back into
 * those buttons. TrailPresenter reads the range through getBeginTime and getHint and the base
 * station checkbox through the ItemEditView methods, then loads records. The callback hands the
 * records to the map fragment, which either draws them or replays them. The map type selector
 * reports the chosen type back through onProgress.
 */
package com.lanlerio.aqsh.ui.fun.trail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.callback.ProgressListener;
import com.lanlerio.aqsh.data.bean.Record;
import com.lanlerio.aqsh.ui.edit.view.ItemEditView;
import com.lanlerio.aqsh.trail.presenter.RecordView;
import com.lanlerio.aqsh.trail.presenter.TrailPresenter;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.fragment.MapTypeSelectFragment;
import com.lanlerio.aqsh.ui.fun.datetimepicker.PickDateActivity;
import com.lanlerio.aqsh.ui.fun.datetimepicker.PickTimeActivity;
import com.lanlerio.aqsh.ui.fun.trail.fragment.TrailMapContract;
import com.lanlerio.aqsh.ui.fun.trail.fragment.TrailMapView;
import com.lanlerio.aqsh.utils.ViewClickUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.log.LogHelper;

import java.util.Date;
import java.util.List;
import java.util.Locale;

@Router("device/trail")
public class TrailActivity extends BaseActivity<RecordView> implements ItemEditView, View.OnClickListener, ProgressListener {

    /**
     * The text of these buttons is the only store of the selected range. getBeginTime, getHint and
     * the picker launchers all parse it back.
     */
    Button dateButton;
    Button beginTimeButton;
    Button endTimeButton;
    CheckBox baseStationBox;

    /**
     * Found in onCreate. Query, replay and map type changes all go through it.
     */
    private TrailMapContract mapFragment;

    @Override
    protected void initViews() {
        super.initViews();
        dateButton = (Button)findViewById(R.id.trail_btn_date);
        beginTimeButton = (Button)findViewById(R.id.trail_btn_begin_time);
        endTimeButton = (Button)findViewById(R.id.trail_btn_end_time);
        baseStationBox = (CheckBox)findViewById(R.id.trail_cb_base_station);
    }

    /**
     * Request codes follow the launchers: 0 from selDate, 1 from selBeginTime, 2 from selEndTime.
     * A cancelled or empty result leaves the button text unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result = null;
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    result = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(result)) {
                        // The date picker returns yyyy-MM-dd. It is reformatted with
                        // R.string.date_format, the same pattern selDate and getBeginTime use to
                        // parse the button text.
                        Date returnedDateObject = DateUtils2.parseDateStrict("yyyy-MM-dd", result);
                        String dateString = DateUtils2.formatDatePattern(getString(R.string.date_format), returnedDateObject);
                        dateButton.setText(dateString);
                    }
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    result = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(result)) {
                        // Stored as returned. selBeginTime later splits it on ':' into hour and
                        // minute, and getBeginTime appends ":00" seconds.
                        beginTimeButton.setText(result);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    result = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(result)) {
                        endTimeButton.setText(result);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trail_btn_date:
                selDate(v);
                break;
            case R.id.trail_btn_begin_time:
                selBeginTime(v);
                break;
            case R.id.trail_btn_end_time:
                selEndTime(v);
                break;
            case R.id.trail_btn_trail:
                queryTrail();
                break;
            case R.id.trail_btn_replay:
                replayTrail();
                break;
            case R.id.trail_fab_type:
                showMapTypeSelector();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarTitle(R.string.historicalroute);
        // The buttons are used right after super.onCreate, so initViews must already have found
        // them by this point.
        ViewClickUtils.setClickListener(dateButton, this);
        ViewClickUtils.setClickListener(beginTimeButton, this);
        ViewClickUtils.setClickListener(endTimeButton, this);
        ViewClickUtils.setClickListener(findViewById(R.id.trail_btn_trail), this);
        ViewClickUtils.setClickListener(findViewById(R.id.trail_btn_replay), this);
        ViewClickUtils.setClickListener(findViewById(R.id.trail_fab_type), this);

        mapFragment = (TrailMapView)getSupportFragmentManager().findFragmentById(R.id.trail_map);
        // The defaults show the current date, with the begin and end texts taken from
        // getTimeHoursAgo(1) and getTimeHoursAgo(0).
        dateButton.setText(DateUtils2.getCurrentDateString(getString(R.string.date_format)));
        beginTimeButton.setText(DateUtils2.getTimeHoursAgo(1));
        endTimeButton.setText(DateUtils2.getTimeHoursAgo(0));
    }

    private void showMapTypeSelector() {
        MapTypeSelectFragment mapTypeSelectFragment = new MapTypeSelectFragment();
        mapTypeSelectFragment.setMapTypeListener(this);
        // Seeds the selector with the fragment's current type. The user's choice returns through
        // onProgress, since this activity is the listener.
        mapTypeSelectFragment.setMapType(mapFragment.getMapType());
        mapTypeSelectFragment.show(getSupportFragmentManager(), "TrailActivity");
    }

    /**
     * 查询轨迹
     */
    private void queryTrail() {
        showLoadingDialog(R.string.loading);
        // Any running replay is stopped and the drawn trail is cleared before loading, so old and
        // new results do not overlap on the map.
        mapFragment.cancelReplay();
        mapFragment.clearMap();
        // The presenter gets the range and the checkbox through this activity's getters. The
        // callback closes the loading dialog and draws the whole trail.
        mAction.loadRecords(getApp().getCurrentDevice(), getApp().getCurrentUser(), new RecordView.RecordCallback() {
            @Override
            public void onRecords(List<Record> records) {
                closeDialog();
                mapFragment.showTrail(records);
            }
        });
    }

    /**
     * 回放轨迹
     */
    private void replayTrail() {
        showLoadingDialog(R.string.loading);
        mapFragment.cancelReplay();
        mapFragment.clearMap();
        // The same load as queryTrail. Only the final step differs: the records are animated
        // through replayTrail instead of drawn at once.
        mAction.loadRecords(getApp().getCurrentDevice(), getApp().getCurrentUser(), new RecordView.RecordCallback() {
            @Override
            public void onRecords(List<Record> records) {
                closeDialog();
                mapFragment.replayTrail(records);
            }
        });
    }

    @Override
    public String getBeginTime() {
        if (dateButton != null && beginTimeButton != null) {
            // Joins the date text and the begin time with seconds added. For example, a begin text
            // of "13:30" becomes "<date text> 13:30:00", which R.string.date_time_format must be
            // able to parse.
            String temp = String.format(Locale.getDefault(), "%1$s %2$s:00", dateButton.getText().toString(), beginTimeButton.getText().toString().trim());
            Date date = DateUtils2.parseDateStrict(getString(R.string.date_time_format), temp);
            // The parsed local time is shifted by subtractTimeZoneOffset, then formatted as
            // "yyyy-MM-dd HH:mm", which drops the seconds.
            date = DateUtils2.subtractTimeZoneOffset(date);
            return DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm", date);
        }
        // Used when the views are not found yet: the current time with the same offset and format.
        return DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm", DateUtils2.subtractTimeZoneOffset(new Date()));
    }

    @Override
    public String getHint() {
        // Builds the end of the range exactly as getBeginTime builds the start, but from the end
        // time button.
        if (dateButton != null && endTimeButton != null) {
            String temp = String.format(Locale.getDefault(), "%1$s %2$s:00", dateButton.getText().toString(), endTimeButton.getText().toString().trim());
            Date date = DateUtils2.parseDateStrict(getString(R.string.date_time_format), temp);
            date = DateUtils2.subtractTimeZoneOffset(date);
            return DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm", date);
        }
        return DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm", DateUtils2.subtractTimeZoneOffset(new Date()));
    }

    @Override
    public RecordView getAction() {
        return new TrailPresenter(this);
    }

    public void selBeginTime(View view) {
        Intent beginIntent = new Intent(this, PickTimeActivity.class);
        try {
            String temp = beginTimeButton.getText().toString().trim();
            // Text without a ':' makes temp1[1] throw. The exception is logged and the picker
            // opens without preset hour and minute extras.
            String[] temp1 = temp.split(":");
            beginIntent.putExtra("request_hour", temp1[0]);
            beginIntent.putExtra("request_min", temp1[1]);
        } catch (Exception e) {
            LogHelper.printKeyValue("TrailActivity", e);
        }
        // Request code 1 routes the picked time back into beginTimeButton.
        startActivityForResult(beginIntent, 1);
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_top_down);
    }

    public void selDate(View view) {
        Intent dateIntent = new Intent(this, PickDateActivity.class);
        try {
            String temp = dateButton.getText().toString().trim();
            Date date = DateUtils2.parseDateStrict(getString(R.string.date_format), temp);
            // Date.getYear counts years from 1900 and getMonth is zero-based, hence +1900 and +1.
            // getDate is the day of the month. Any exception while parsing is logged, and the
            // picker opens without these extras.
            dateIntent.putExtra("current_year", date.getYear() + 1900);
            dateIntent.putExtra("current_month", date.getMonth() + 1);
            dateIntent.putExtra("current_day", date.getDate());
        } catch (Exception e) {
            LogHelper.printKeyValue("TrailActivity", e);
        }

        // Request code 0 routes the picked date back into dateButton.
        startActivityForResult(dateIntent, 0);
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_top_down);
    }

    public void selEndTime(View view) {
        Intent endIntent = new Intent(this, PickTimeActivity.class);
        try {
            String temp = endTimeButton.getText().toString().trim();
            String[] temp1 = temp.split(":");
            endIntent.putExtra("request_hour", temp1[0]);
            endIntent.putExtra("request_min", temp1[1]);
        } catch (Exception e) {
            LogHelper.printKeyValue("TrailActivity", e);
        }
        // Request code 2 routes the picked time back into endTimeButton.
        startActivityForResult(endIntent, 2);
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_top_down);
    }

    /**
     * Called by MapTypeSelectFragment with the chosen map type, which is passed straight to the
     * map fragment.
     */
    @Override
    public void onProgress(int mapType) {
        mapFragment.setMapType(mapType);
    }

    @Override
    public int getLayoutId() {
        int id = R.layout.act_trail;
        // The alternative layout is used when the feature is disabled. Both layouts must contain
        // every view id looked up in initViews and onCreate, including R.id.trail_map.
        if (AppUtils.isFeatureDisabled(getContext())) {
            id = R.layout.act_hms_trail;
        }
        return id;
    }

    /**
     * Exposes the base station checkbox to callers of the ItemEditView contract. isChecked reads
     * its current state.
     */
    @Override
    public CheckBox getCheckBox() {
        return baseStationBox;
    }

    @Override
    public boolean isChecked() {
        return baseStationBox.isChecked();
    }
}
