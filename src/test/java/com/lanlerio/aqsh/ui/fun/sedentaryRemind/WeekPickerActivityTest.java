/*
 * Opens the week picker through the router with a seven-character on/off string. It checks that
 * the list shows one row per day, with a check mark only where the string has a 1. It then taps a
 * row and confirms, and the result intent's "data" extra carries the edited string back, one
 * character per row in list order.
 */
package com.lanlerio.aqsh.ui.fun.sedentaryRemind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeekPickerActivityTest {
    @Test
    public void daysAreListedWithTheirMarksAndATapTogglesOne() {
        // opened as SedentaryRemindActivity opens it: Monday on, the rest off
        Activity picker = new AppDriver().start(Routers.resolve(AppDriver.app(),
                AppUriBuilder.create().setPath("WeekPicker").addParam("PARAM", "0100000").build()));
        RecyclerView list = picker.findViewById(R.id.rv_week);

        // There are seven rows, one for each character of "0100000". Row 1 is Monday, so row 0
        // holds the day before it.
        assertEquals(7, list.getAdapter().getItemCount());
        View monday = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Monday", ((TextView) monday.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, monday.findViewById(R.id.iv_check).getVisibility());
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(2).findViewById(R.id.iv_check).getVisibility());

        // Tapping row 3 flips the fourth character, so "0100000" becomes "0101000", which the
        // result check below expects.
        list.getLayoutManager().findViewByPosition(3).performClick();
        // idle runs the pending main-thread work so the row is redrawn before its check mark is
        // read.
        AppDriver.idle();
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(3).findViewById(R.id.iv_check).getVisibility());
        AppDriver.click(picker, R.id.btn_ok);
        assertEquals("0101000", shadowOf(picker).getResultIntent().getStringExtra("data"));
    }
}
