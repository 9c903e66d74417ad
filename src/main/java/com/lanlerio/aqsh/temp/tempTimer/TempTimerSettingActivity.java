/*
 * Lets the user pick an hour, a minute and a daily or once repeat for a timer entry, then returns
 * the entry to the caller. onCreate defaults to daily. When an entry arrives under the "param"
 * extra, onCreate loads its time and type into the wheels and check boxes. The wheel listeners
 * keep hour and minute current, and the two check boxes act as a pair through setRepeatMode. The
 * save button writes a zero-padded HH:mm time into the entry and returns it with RESULT_OK.
 */
package com.lanlerio.aqsh.temp.tempTimer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.BTTimerMeasureEntry;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.widget.wheelview.NumericWheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.TextView;

@Router("tempTimerSetting")
public class TempTimerSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener {

    private WheelView hourWheel;
    private WheelView minuteWheel;
    private TextView everyDayText;
    private TextView onceText;
    private CheckBox dailyCheckBox;
    private CheckBox onceCheckBox;

    private int hour;
    private int minute;

    private BTTimerMeasureEntry entry;
    /**
     * Set while setRepeatMode changes the check boxes itself, so onCheckedChanged ignores those
     * programmatic changes.
     */
    private boolean ignoreChanges = false;

    /**
     * Keeps the labels and check boxes in step, so exactly one mode is selected.
     */
    private void setRepeatMode(boolean daily) {
        everyDayText.setSelected(daily);
        onceText.setSelected(!daily);

        ignoreChanges = true;
        dailyCheckBox.setChecked(daily);
        onceCheckBox.setChecked(!daily);
        ignoreChanges = false;
    }

    private void fillFromEntry() {
        // Type 0 is daily, and any other type shows as once.
        setRepeatMode(entry.type == 0);

        // Expects time as HH:mm, e.g. "07:30" gives hour 7 and minute 30. These are also the wheel
        // indexes because both adapters start at 0.
        String[] array = entry.time.split(":");
        hour = Integer.valueOf(array[0]);
        minute = Integer.valueOf(array[1]);

        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    private void setHour(int newHour) {
        hour = newHour;
    }

    private void setMinute(int newMin) {
            minute = newMin;
    }


    @Override
    public String getTitleString() {
        return getString(R.string.setting);
    }

    @Override
    protected void initViews() {
        super.initViews();

        hourWheel = (WheelView) findViewById(R.id.act_temp_wheel_hour);
        minuteWheel = (WheelView) findViewById(R.id.act_temp_wheel_min);
        everyDayText = (TextView) findViewById(R.id.act_temp_tv_every_day);
        onceText = (TextView) findViewById(R.id.act_temp_tv_once);
        dailyCheckBox = (CheckBox) findViewById(R.id.act_temp_check_daily);
        onceCheckBox = (CheckBox) findViewById(R.id.act_temp_check_once);

        findViewById(R.id.act_temp_save).setOnClickListener(this);

        dailyCheckBox.setOnCheckedChangeListener(this);
        onceCheckBox.setOnCheckedChangeListener(this);

        hourWheel.setCyclic(false);
        hourWheel.setLineSpacingMultiplier(2.0f);
        // The selected index equals the value because each range starts at 0: hours run 0 to 23
        // and minutes 0 to 59.
        hourWheel.setOnItemSelectedListener((newValue) -> setHour(newValue));
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, getString(R.string.temp_new_config_format_hour2)));
        minuteWheel.setCyclic(false);
        minuteWheel.setLineSpacingMultiplier(2.0f);
        minuteWheel.setOnItemSelectedListener((newValue) -> setMinute(newValue));
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, getString(R.string.temp_new_config_format_min2)));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (ignoreChanges) return;

        switch (buttonView.getId()) {
            case R.id.act_temp_check_daily:
                // A tap selects that box's mode whatever its new checked state, so tapping the
                // already checked daily box re-checks it rather than leaving neither box checked.
                setRepeatMode(true);
                break;
            case R.id.act_temp_check_once:
                setRepeatMode(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_temp_save) {
            // With no incoming entry a fresh one is built. With one, fields not set below, such as
            // time_id, carry over unchanged.
            if(entry == null) entry = new BTTimerMeasureEntry();

            // Pads each part to two digits, e.g. hour 7 and minute 5 give "07:05".
            String time = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
            time += ":";
            time += minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);

            entry.did = getApp().getCurrentDevice().did;
            entry.time = time;
            // Saving always enables the entry.
            entry.open = 1;
            // Type 0 is daily and 1 is once, matching fillFromEntry and the list screen.
            entry.type = dailyCheckBox.isChecked() ? 0 : 1;

            Intent intent = getIntent();
            // The list screen reads this same "param" key in onActivityResult.
            intent.putExtra("param", entry);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Daily is the default, and hour and minute stay 0 unless an incoming entry overrides
        // them.
        setRepeatMode(true);
        entry =(BTTimerMeasureEntry) this.getIntent().getSerializableExtra("param");
        if(entry != null) {
            fillFromEntry();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_temp_timer_setting;
    }

}
