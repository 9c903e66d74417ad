/*
 * Lets the user pick a start time, an end time and a set of weekdays, prefilled from the extras
 * param through param5. initViews sets up four number wheels and maps the seven day views into
 * Sunday-first order. confirmSelection checks the input and returns it as hour, min, hour2, min2
 * and weeks with RESULT_OK before finishing.
 */
package com.lanlerio.aqsh.ui.fun.dnd;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.widget.wheelview.NumericWheelAdapter;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

@Router("dnd_choose_date")
public class DndChooseDateActivity extends BaseActivity {

    private WheelView hourWheel;

    private WheelView minuteWheel;

    private WheelView hour2Wheel;

    private WheelView minute2Wheel;

    /**
     * Index 0 is Sunday, the same order as the weeks flag string that is read and written here.
     */
    private final View[] dayViews = new View[7];

    @Override
    protected void initViews() {
        super.initViews();

        setTitleBarTitle(R.string.choose_time);

        Intent intent = getIntent();
        int startHour = intent.getIntExtra("param", 0);
        int startMinute = intent.getIntExtra("param2", 0);
        int endHour = intent.getIntExtra("param3", 0);
        int endMinute = intent.getIntExtra("param4", 0);
        String weeks = intent.getStringExtra("param5");

        hourWheel = findViewById(R.id.hour);
        minuteWheel = findViewById(R.id.min);
        hour2Wheel = findViewById(R.id.hour2);
        minute2Wheel = findViewById(R.id.min2);

        // Both ranges start at 0, so the code uses each wheel's item index as the hour or minute
        // value when setting and when reading it.
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

        hour2Wheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        minute2Wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

        hourWheel.setCurrentItem(startHour);
        minuteWheel.setCurrentItem(startMinute);
        hour2Wheel.setCurrentItem(endHour);
        minute2Wheel.setCurrentItem(endMinute);

        setHourLabels("");
        setMinuteLabels("");

        ViewGroup daysGroup = findViewById(R.id.layout);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the only record of a chosen day; confirmSelection reads it
                // back.
                v.setSelected(!v.isSelected());
            }
        };

        // The layout lists the days with Sunday last: child 6 goes to index 0 and children 0 to 5
        // go to indices 1 to 6.
        dayViews[0] = daysGroup.getChildAt(6);
        dayViews[0].setOnClickListener(listener);
        for (int i = 0; i < dayViews.length - 1; i++) {
            dayViews[i + 1] = daysGroup.getChildAt(i);
            dayViews[i + 1].setOnClickListener(listener);
        }

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        // Character i selects dayViews[i], and flags past the seventh are ignored. With no weeks
        // extra, every day starts unselected.
        if (!TextUtils.isEmpty(weeks)) {
            char[] weeksFlag = weeks.toCharArray();
            for (int i = 0; i < weeksFlag.length; i++) {
                if (i < dayViews.length) {
                    dayViews[i].setSelected(weeksFlag[i] == '1');
                }
            }
        }
    }

    private void confirmSelection() {
        int startHour = hourWheel.getCurrentItem();
        int startMinute = minuteWheel.getCurrentItem();
        int endHour = hour2Wheel.getCurrentItem();
        int endMinute = minute2Wheel.getCurrentItem();
        // Minutes since midnight: 23:00 to 06:00 gives 1380 > 360 and is rejected. Equal times
        // pass.
        if (startHour * 60 + startMinute > endHour * 60 + endMinute) {
            showShortToast(com.lanlerio.dawoodwatches.R.string.begin_time_later_than_end_time);
            return;
        }

        StringBuilder weeksBuilder = new StringBuilder();
        for (View v : dayViews) {
            weeksBuilder.append(v.isSelected() ? "1" : "0");
        }
        String weeks = weeksBuilder.toString();

        // At least one day must be chosen; "0000000" is refused with a prompt.
        if (!weeks.contains("1")) {
            showShortToast(R.string.dnd_pick_date);
            return;
        }

        LogHelper.info("hour=" + startHour + ",min=" + startMinute +
                ",hour2=" + endHour + "min2=" + endMinute +
                ",weeks=" + weeks);

        Intent ret = new Intent();
        ret.putExtra("hour", startHour);
        ret.putExtra("min", startMinute);
        ret.putExtra("hour2", endHour);
        ret.putExtra("min2", endMinute);
        ret.putExtra("weeks", weeks);

        // The caller gets these extras in onActivityResult under the request code it used.
        setResult(RESULT_OK, ret);
        finish();
    }

    /**
     * Sets the units for hours.
     *
     * @param label the hours units
     */
    public void setHourLabels(String label) {
        // Both hour wheels always share the same label; initViews passes an empty one.
        hourWheel.setLabel(label);
        hour2Wheel.setLabel(label);
    }

    /**
     * Sets the units for minutes.
     *
     * @param label the minutes units
     */
    public void setMinuteLabels(String label) {
        minuteWheel.setLabel(label);
        minute2Wheel.setLabel(label);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_dnd_choose_date;
    }
}
