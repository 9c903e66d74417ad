/*
 * Lets the user turn automatic temperature measurement on or off and pick an interval of 1 to 12
 * hours, then saves it through AutoMeasureAction. Starting values come from the intent extras
 * "param" (the switch, 1 on, 0 off) and "param2" (the hours). refreshTimerViews mirrors these
 * fields into the switch, the time row and the hour text. Tapping the time row opens a bottom
 * popup with a wheel; its selection waits in pickerHours until the confirm button copies it into
 * measureHours. Save uploads both fields, and on success finishWithResult returns them under the
 * same extra keys with RESULT_OK.
 */
package com.lanlerio.aqsh.temp.autoMeasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.popup.CommonPopup;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.widget.wheelview.NumericWheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

@Router(value = "tempAutoMeasure", intParams = {"param", "param2"})
public class AutoMeasureActivity extends BaseActivity<AutoMeasureAction> implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, CommonPopup.OnShownListener, AutoMeasureView {

    // Hour chosen on the wheel but not yet confirmed; cancelling the popup discards it.
    private int pickerHours;
    // Interval in hours; a 0 from the intent is replaced by 8 in refreshTimerViews.
    private int measureHours;
    private CommonPopup timerPopup;
    private int autoMeasureOn; // 自动测量总开关 1是开 0 是关
    private TextView nightModeText;
    private TextView timerTimeText;
    private Switch timeSwitch;
    private View timeSettingRow;

    @Override
    public void finishWithResult(int autoMeasureOn, int measureHours) {
        // Reuses the launching intent, so its other extras travel back along with the updated
        // param and param2.
        Intent data = getIntent();
        data.putExtra("param", autoMeasureOn);
        data.putExtra("param2", measureHours);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void measureView(View view) {
        // Measuring with unspecified specs gives the content's natural height, which is passed to
        // the first setSize call below.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
    }

    private void showTimerPopup() {
        // Returning early keeps repeated taps on the time row from opening a second popup.
        if (timerPopup != null && timerPopup.isShowing()) {
            return;
        }

        View contentView = View.inflate(getContext(), R.layout.pop_temp_set_timer_measure, null);
        measureView(contentView);

        timerPopup = new CommonPopup.Builder(getBaseActivity())
                .setContentLayout(R.layout.pop_temp_set_timer_measure)
                .setSize(WindowManager.LayoutParams.MATCH_PARENT, contentView.getMeasuredHeight())
                .setOutsideTouchable(true)
                .setBackgroundAlpha(0.5f)
                .setAnimationStyle(R.style.DialogAnimation)
                .setOnShowListener(this)
                .setSize(ScreenUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT)
                .build();
        timerPopup.showAtLocation((View) getBaseActivity().findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    private void refreshTimerViews() {

        if (autoMeasureOn == 1) {
            // CompoundButton notifies its listener only when the checked state changes. When this
            // runs from onCheckedChanged, the switch already has this state, so the refresh does
            // not loop.
            timeSwitch.setChecked(true);

            timeSettingRow.setVisibility(View.VISIBLE);
            nightModeText.setVisibility(View.VISIBLE);

        } else {
            timeSwitch.setChecked(false);

            timeSettingRow.setVisibility(View.GONE);
            nightModeText.setVisibility(View.GONE);
        }


        if (measureHours != 0) {
            timerTimeText.setText(getString(R.string.temp_new_temp_hour_measure, measureHours));

        } else {
            // A zero interval counts as unset and defaults to 8 hours. It is written back to the
            // field, so a later save sends 8.
            measureHours = 8;
            timerTimeText.setText(getString(R.string.temp_new_temp_hour_measure, measureHours));
        }
    }

    private void dismissTimerPopup() {
        if (timerPopup != null && timerPopup.isShowing()) {
            timerPopup.dismiss();
        }
    }

    private void onHourPicked(int index) {
        // Wheel indexes start at 0 while the adapter lists 1 to 12, so index 0 means 1 hour and
        // index 11 means 12 hours.
        pickerHours = index + 1;
    }

    @Override
    public void onShown(View contentView, int resId, int extra) {

        switch (resId) {
            case R.layout.pop_temp_set_timer_measure:
                contentView.findViewById(R.id.pop_temp_tv_cancel).setOnClickListener(this);
                contentView.findViewById(R.id.pop_temp_tv_sure).setOnClickListener(this);
                WheelView wheelView = contentView.findViewById(R.id.pop_temp_wheel_set_timer_time);
                wheelView.setCyclic(false);
                wheelView.setLineSpacingMultiplier(3);
                // This is the inverse mapping: 8 hours selects index 7. pickerHours starts at the
                // current value, so confirming without scrolling keeps it.
                wheelView.setCurrentItem(measureHours - 1);
                pickerHours = measureHours;
                wheelView.setOnItemSelectedListener(index -> onHourPicked(index));
                wheelView.setAdapter(new NumericWheelAdapter(1, 12, getString(R.string.temp_new_temp_hour_measure)));
                break;

        }
    }

    @Override
    public String getTitleString() {
        return getString(R.string.temp_new_temp_auto_measure);
    }

    @Override
    protected void initViews() {
        super.initViews();
        nightModeText = findViewById(R.id.act_temp_measure_night_mode_no_measure);
        timerTimeText = findViewById(R.id.act_temp_measure_tv_timer_time);
        timeSwitch = findViewById(R.id.act_temp_measure_setting_time);
        timeSettingRow = findViewById(R.id.act_temp_measure_rl_time_setting);

        TextView next = findViewById(R.id.lib_tv_right);
        next.setText(R.string.save);
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(this);
        timeSettingRow.setOnClickListener(this);

        autoMeasureOn = getIntent().getIntExtra("param", 0);
        measureHours = getIntent().getIntExtra("param2", 0);
        refreshTimerViews();
        // Attached after the first refresh, so setting the initial state from the intent is not
        // handled as a user toggle.
        timeSwitch.setOnCheckedChangeListener(AutoMeasureActivity.this);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public AutoMeasureAction getAction() {
        return new AutoMeasureActionImpl(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_temp_auto_measure;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            autoMeasureOn = 1;
        } else {
            autoMeasureOn = 0;
        }
        refreshTimerViews();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lib_tv_right:
                // Sends the fields as they stand; the screen closes only after the upload
                // succeeds.
                mAction.uploadSetting(autoMeasureOn, measureHours);
                break;
            case R.id.pop_temp_tv_cancel:
                dismissTimerPopup();
                break;
            case R.id.pop_temp_tv_sure:
                // Only the confirm button commits the wheel choice; cancel leaves measureHours
                // unchanged.
                measureHours = pickerHours;
                dismissTimerPopup();
                refreshTimerViews();
                break;
            case R.id.act_temp_measure_rl_time_setting:
                showTimerPopup();
                break;
            default:
                break;

        }
    }
}
