/*
 * Screen for creating or editing one alarm. It reads the alarm, slot index, kind, alarm list and
 * schedule id from the intent or from saved state. It shows the time on two wheels and the repeat
 * mode on three tabs plus seven weekday toggles. On OK it writes the choices back into a Clock and
 * hands it to the presenter's saveClock. The presenter calls onClockSaved only after the device
 * accepts the alarm, which closes the screen with RESULT_OK.
 */
package com.lanlerio.aqsh.alarm.alarmSetting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.Clock;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.widget.wheelview.NumericWheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.Locale;

@Router("device/alarmSetting")
public class ClockSettingActivity extends BaseActivity<ClockSettingAction> implements ClockSettingView {

    private WheelView hourWheel;
    private WheelView minuteWheel;
    private TextView onceTab;
    private TextView dailyTab;
    private TextView diyTab;
    /**
     * Day toggles in clock_week character order: index 0 is the layout's last child and indices 1
     * to 6 are children 0 to 5, as wired in initViews.
     */
    private final View[] weekDayViews = new View[7];
    /**
     * Null when adding a new alarm; submitClock then creates one for the current device.
     */
    @Nullable
    private Clock clock;

    /**
     * Slot passed to saveClock; the presenter caches slots 2 and 3 under their own keys and any
     * other value under the first.
     */
    private int itemIndex = 1; //闹钟序号

    /**
     * Copied into clock.type; kind 1 picks the reminder title, and the presenter sends kind 0 as
     * an add and any other kind as an update.
     */
    private int clockKind = 0; //闹钟类型0-类型，1-拖药提醒

    /**
     * Existing alarms, used by the presenter's midnight and conflict checks.
     */
    private ArrayList<Clock> clockList;

    /**
     * Passed unchanged to the device request.
     */
    private long scheduleId;

    /**
     * Day toggles accept taps only while the custom tab is selected.
     */
    private void setWeekDaysEnabled() {
        for (View v : weekDayViews) {
            v.setEnabled(diyTab.isSelected());
        }
    }

    /**
     * Builds the repeat pattern from the tabs: once is type 1 with no days, daily is type 2 with
     * all days, and anything else is type 3 using the toggles in weekDayViews order. That includes
     * the case where no tab is selected. Selecting only layout children 0 and 6 gives "1100000".
     */
    private void submitClock() {
        // Both adapters start at 0, so the wheel index is the hour or minute itself.
        int hours = hourWheel.getCurrentItem();
        int mins = minuteWheel.getCurrentItem();
        String weeks;
        int type;
        if (onceTab.isSelected()) {
            weeks = "0000000";
            type = 1;
        } else if (dailyTab.isSelected()) {
            weeks = "1111111";
            type = 2;
        } else {
            type = 3;
            StringBuilder sb = new StringBuilder();
            for (View v : weekDayViews) {
                sb.append(v.isSelected() ? '1' : '0');
            }
            weeks = sb.toString();
        }

        // A new alarm is tied to the currently selected device.
        if (clock == null) {
            clock = new Clock();
            clock.did = getApp().getCurrentDevice().did;
        }

        clock.type = (byte) clockKind;
        // Zero-padded HH:mm, e.g. 7 and 5 become "07:05", the form onCreate parses back by
        // position.
        clock.clock_time = String.format(Locale.US, "%1$02d:%2$02d", hours, mins);
        clock.clock_type = type;
        clock.clock_week = weeks;
        // Saving always turns the alarm on.
        clock.clock_open = true;

        showLoadingDialog(R.string.command_sending);
        // The result arrives through onClockSaved; if a check fails or the reply is not status 1,
        // the screen stays open.
        mAction.saveClock(clock, itemIndex, clockList, scheduleId);
    }

    @Override
    public ClockSettingAction getAction() {
        // Presenter that reports back through this activity as its ClockSettingView.
        return new ClockSettingPresenter(this);
    }

    @Override
    public void onClockSaved(Clock clock, int item) {
        // Reached only when the device reply has status 1, so the caller sees RESULT_OK and the
        // screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public String getTitleString() {
        // The reminder kind takes precedence over the device model check.
        if (clockKind == 1) {
            return getString(R.string.drag_reminder_settings);
        }
        else if ("g72gra".equals(getApp().getCurrentDevice().model)) {
            return getString(R.string.alarm_clock_settings1);
        }
        else {
            return getString(R.string.watch_clock_setting);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        hourWheel = (WheelView) findViewById(R.id.wv_hour);
        minuteWheel = (WheelView) findViewById(R.id.wv_min);
        onceTab = (TextView) findViewById(R.id.tv_once);
        dailyTab = (TextView) findViewById(R.id.tv_daily);
        diyTab = (TextView) findViewById(R.id.tv_diy);

        ViewGroup group = (ViewGroup) findViewById(R.id.layout);
        OnClickListener weekListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips selection, which submitClock later reads as a chosen day.
                v.setSelected(!v.isSelected());
            }
        };
        // The last child of the layout is the first day of the week string
        weekDayViews[0] = group.getChildAt(6);
        weekDayViews[0].setOnClickListener(weekListener);
        // Fills indices 1 to 6 from children 0 to 5, so the toggle order matches the week string.
        for (int i = 0; i < weekDayViews.length - 1; i++) {
            weekDayViews[i + 1] = group.getChildAt(i);
            weekDayViews[i + 1].setOnClickListener(weekListener);
        }

        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, getString(R.string.temp_new_config_format_hour2)));
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, getString(R.string.temp_new_config_format_min2)));

        OnClickListener timeStyleListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three tabs act as a radio group that leaves exactly one selected; the day
                // toggles then follow the custom tab.
                if (v == onceTab) {
                    onceTab.setSelected(true);
                    dailyTab.setSelected(false);
                    diyTab.setSelected(false);
                } else if (v == dailyTab) {
                    onceTab.setSelected(false);
                    dailyTab.setSelected(true);
                    diyTab.setSelected(false);
                } else {
                    onceTab.setSelected(false);
                    dailyTab.setSelected(false);
                    diyTab.setSelected(true);
                }

                setWeekDaysEnabled();
            }
        };

        onceTab.setOnClickListener(timeStyleListener);
        dailyTab.setOnClickListener(timeStyleListener);
        diyTab.setOnClickListener(timeStyleListener);

        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitClock();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_clock_setting;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start reads the caller's extras, and a recreated activity reads the values
        // onSaveInstanceState wrote under the same keys.
        if (savedInstanceState == null) {
            clock = getIntent().getParcelableExtra("PARAM");
            itemIndex = getIntent().getIntExtra("PARAM2", 1);
            clockKind = getIntent().getIntExtra("PARAM3", 0);
            clockList = getIntent().getParcelableArrayListExtra("PARAM4");
            scheduleId = (int) getIntent().getLongExtra("PARAM5",0);
        } else {
            clock = savedInstanceState.getParcelable("PARAM");
            itemIndex = savedInstanceState.getInt("PARAM2");
            clockKind = savedInstanceState.getInt("PARAM3", 0);
            clockList = savedInstanceState.getParcelableArrayList("PARAM4");
            scheduleId = (int) getIntent().getLongExtra("PARAM5",0);
        }

        // The title is set here because it depends on clockKind, which is only known after the
        // extras are read.
        if (mTvTitle != null) {
            mTvTitle.setText(getTitleString());
        }

        if (clock != null) {
            // Positional parse of "HH:mm": for "07:30" the hour is "07" and the minute "30", and
            // an unparseable part falls back to 0.
            String stringHour = clock.clock_time.substring(0, 2);
            String stringMin = clock.clock_time.substring(3);
            int hour = ParseUtils.parseIntOr(stringHour, 0);
            int min = ParseUtils.parseIntOr(stringMin, 0);
            hourWheel.setCurrentItem(hour);
            minuteWheel.setCurrentItem(min);

            // Types 1 and 2 select the once and daily tabs; every other type is shown as custom
            // and restores the days.
            int type = clock.clock_type;
            if (type == 1) {
                onceTab.setSelected(true);
                dailyTab.setSelected(false);
                diyTab.setSelected(false);
            } else if (type == 2) {
                onceTab.setSelected(false);
                dailyTab.setSelected(true);
                diyTab.setSelected(false);
            } else {
                onceTab.setSelected(false);
                dailyTab.setSelected(false);
                diyTab.setSelected(true);

                // Character i of clock_week selects weekDayViews[i] when it is '1', so the string
                // must have at most seven characters, one per toggle.
                char[] weeks = clock.clock_week.toCharArray();
                for (int i = 0; i < weeks.length; i++) {
                    weekDayViews[i].setSelected(weeks[i] == '1');
                }
            }
            // Applies the custom-tab rule to the toggles after the restore.
            setWeekDaysEnabled();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The clock is written only when there is one; a new alarm keeps its slot, kind and list.
        if (clock != null) {
            outState.putParcelable("PARAM", clock);
        }
        outState.putInt("PARAM2", itemIndex);
        outState.putInt("PARAM3", clockKind);
        outState.putParcelableArrayList("PARAM4",clockList);
        outState.putLong("PARAM5",scheduleId);

        super.onSaveInstanceState(outState);
    }
}
