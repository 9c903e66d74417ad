/*
 * Lets the user pick a begin time and an end time on four 24-hour wheels and returns them as one
 * slot. Each wheel starts from its BEGIN_ or END_ string extra, falling back to index 0 when the
 * extra is missing or not a number. OK formats all four indices and writes them into the starting
 * intent in several shapes before setting RESULT_OK. These are the separate parts, begin and end
 * "HH:mm" strings and a combined "HH:mm-HH:mm". Cancel or an unhandled touch close it without a
 * result.
 */
package com.lanlerio.aqsh.ui.fun.datetimepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.aqsh.ui.common.widget.wheelview.NumericWheelAdapter;
import com.lanlerio.dawoodwatches.R;

import java.util.Locale;

public class PickTimeSlotActivity extends Activity {

    private WheelView beginHourWheel;
    private WheelView beginMinuteWheel;
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;

    public void cancer(View view) {
        finish();
    }


    @Override
    public void finish() {
        super.finish();
        // Every close path runs through here, so each one gets the same exit animation.
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_top_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        // Keeps the window opaque with no dimming behind it.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 0.0f;
        getWindow().setAttributes(layoutParams);

        setContentView(R.layout.act_pick_time_slot);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selTime(view);
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancer(view);
            }
        });

        beginHourWheel = (WheelView) findViewById(R.id.watch_clock_setting_wv_hour_begin);
        beginMinuteWheel = (WheelView) findViewById(R.id.watch_clock_setting_wv_min_begin);
        endHourWheel = (WheelView) findViewById(R.id.watch_clock_setting_wv_hour_end);
        endMinuteWheel = (WheelView) findViewById(R.id.watch_clock_setting_wv_min_end);
        // All four wheels are set cyclic here and are never switched back.
        beginHourWheel.setCyclic(true);
        beginMinuteWheel.setCyclic(true);
        endHourWheel.setCyclic(true);
        endMinuteWheel.setCyclic(true);


        Intent intent = getIntent();

        // Integer.valueOf throws on a null or non-numeric extra, so an absent BEGIN_request_hour
        // lands in the catch and selects index 0, shown as 00.
        try {
            String requestHour = intent.getStringExtra("BEGIN_request_hour");
            beginHourWheel.setCurrentItem(Integer.valueOf(requestHour));
        } catch (Exception e) {
            beginHourWheel.setCurrentItem(0);
        }

        try {
            String requestMin = intent.getStringExtra("BEGIN_request_min");
            beginMinuteWheel.setCurrentItem(Integer.valueOf(requestMin));
        } catch (Exception e) {
            beginMinuteWheel.setCurrentItem(0);
        }

        // Adapters start at 0, so each wheel index equals the hour or minute it shows.
        beginHourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        beginMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

        try {
            String requestHour = intent.getStringExtra("END_request_hour");
            endHourWheel.setCurrentItem(Integer.valueOf(requestHour));
        } catch (Exception e) {
            endHourWheel.setCurrentItem(0);
        }
        endHourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));

        try {
            String requestMin = intent.getStringExtra("END_request_min");
            endMinuteWheel.setCurrentItem(Integer.valueOf(requestMin));
        } catch (Exception e) {
            endMinuteWheel.setCurrentItem(0);
        }
        endMinuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * 选择时间片段
     */
    public void selTime(View view) {
        // Results go back in the same intent that launched the picker, so its request extras
        // travel back with them.
        Intent intent = getIntent();

        if (null == intent) {
            finish();
            return;
        }

        // Locale.US keeps the digits ASCII; indices 8, 0, 17 and 30 give "08:00-17:30" in result,
        // "08:00" in BEGIN_RESULT and "17:30" in END_RESULT.
        String beginHour = String.format(Locale.US, "%02d", beginHourWheel.getCurrentItem());
        String beginMinute = String.format(Locale.US, "%02d", beginMinuteWheel.getCurrentItem());
        String endHour = String.format(Locale.US, "%02d", endHourWheel.getCurrentItem());
        String endMinute = String.format(Locale.US, "%02d", endMinuteWheel.getCurrentItem());

        // No ordering between begin and end is enforced, so a slot such as 22:00-06:00 is returned
        // as chosen.
        String resultHourSlot = beginHour + ":" + beginMinute + "-" + endHour + ":" + endMinute;

        String BeginhourMinSlot = beginHour + ":" + beginMinute;
        String EndhourMinSlot = endHour + ":" + endMinute;

        intent.putExtra("BEGIN_HOUR_RESULT", beginHour);
        intent.putExtra("BEGIN_MIN_RESULT", beginMinute);
        intent.putExtra("END_HOUR_RESULT", endHour);
        intent.putExtra("END_MIN_RESULT", endMinute);
        intent.putExtra("result", resultHourSlot);
        intent.putExtra("BEGIN_RESULT", BeginhourMinSlot);
        intent.putExtra("END_RESULT", EndhourMinSlot);
        setResult(RESULT_OK, intent);
        finish();
        finish();
    }
}
