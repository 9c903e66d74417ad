/*
 * Starts PickTimeActivity at 07:05 and drags the hour wheel up by two row heights with synthetic
 * touch events. It then checks that OK returns 09:05. touch sends one MotionEvent straight to the
 * wheel view.
 */
package com.lanlerio.aqsh.ui.fun.datetimepicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.guardian.AppDriver;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickTimeActivityTest {
    @Test
    public void draggingTheHourWheelUpTwoRowsPicksTheHourTwoLater() {
        Intent intent = new Intent(AppDriver.app(), PickTimeActivity.class)
                .putExtra("request_hour", "07").putExtra("request_min", "05");
        Activity picker = new AppDriver().start(intent);
        View hours = picker.findViewById(R.id.pick_time_wv_hour);
        // One row is a seventh of the wheel's height. Moving up two rows from the centre should
        // advance the hour from 07 to 09.
        float row = hours.getHeight() / 7f;
        float x = hours.getWidth() / 2f;
        float y = hours.getHeight() / 2f;

        touch(hours, MotionEvent.ACTION_DOWN, x, y);
        touch(hours, MotionEvent.ACTION_MOVE, x, y - row);
        touch(hours, MotionEvent.ACTION_MOVE, x, y - 2 * row);
        touch(hours, MotionEvent.ACTION_UP, x, y - 2 * row);
        AppDriver.click(picker, R.id.ok);

        assertEquals("09:05", shadowOf(picker).getResultIntent().getStringExtra("result"));
    }

    /**
     * Each event uses the current uptime as both its down time and its event time. It is recycled
     * after dispatch because obtain hands out pooled events.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
