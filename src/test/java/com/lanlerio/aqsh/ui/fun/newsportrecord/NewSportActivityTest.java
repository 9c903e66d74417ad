/*
 * Tests the child sport screens, each built from "ChildSport" records seeded for the watch, where
 * "time" is in seconds. The first opens the overview, expects totals per type, then taps the
 * second type row and expects a skip page without the walk. The second seeds this month and last
 * month, switches months in the record screen, and checks that the hour fields hide for a total
 * under an hour. The third sets the default locale to Arabic around the record screen and expects
 * the record's 30 minutes to be found. Dates are built from the current day, so the records fall
 * in the month the screens open on.
 */
package com.lanlerio.aqsh.ui.fun.newsportrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewSportActivityTest {
    /** A walk of 2.5 km and 120 rope skips this month: the overview by type, then the skips' own page. */
    @Test
    public void sportsOfTheWatchAreSummedByTypeAndListedPerType() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        AppDriver.server().putRecord(in.imei, "ChildSport", Map.of("date", today + " 08:00:00", "type", "1",
                "child_type", "0", "milesortimes", "2.5", "time", "1800", "calory", "90"));
        AppDriver.server().putRecord(in.imei, "ChildSport", Map.of("date", today + " 18:00:00", "type", "4",
                "child_type", "2", "milesortimes", "120", "time", "600", "calory", "60"));
        Activity sport = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://new_sport"));
        RecyclerView types = sport.findViewById(R.id.rv_sport_type);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(types, 2), 15000));
        List<String> shown = ScreenHelp.texts(sport.getWindow().getDecorView());
        // The total traces as 1800 s + 600 s = 2400 s = 40 minutes; "2.5" is the walk's distance
        // and "120" the skip count. The shown list is the failure message, so a failed run prints
        // what was on screen.
        assertTrue(shown.toString(), shown.contains("40") && shown.contains("2.5") && shown.contains("120")
                && shown.contains(sport.getString(R.string.new_sport_type_skip2)));

        // The second row of the type list opens the skips' own page, which driver.next returns.
        types.getChildAt(1).performClick();
        Activity skips = driver.next();
        assertTrue(AppDriver.waitFor(() -> {
            // Each poll moves the driver on by 20 before reading the page, so the page's timed
            // work proceeds between checks.
            AppDriver.advance(20);
            List<String> page = ScreenHelp.texts(skips.getWindow().getDecorView());
            return page.contains(skips.getString(R.string.new_sport_total_count)) && page.contains("120")
                    && !page.contains(skips.getString(R.string.new_sport_type_walk));
        }, 15000));
    }

    /** 1 h 30 min of sport this month, 10 min last month: last month's total shows no hour. */
    @Test
    public void aMonthWithoutAnHourOfSportShowsNoHourAfterOneWithIt() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar lastMonth = Calendar.getInstance();
        // Day 1 of the previous month is always inside that month, whatever today is.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        AppDriver.server().putRecord(in.imei, "ChildSport", Map.of("date", day.format(new Date()) + " 08:00:00", "type", "1",
                "child_type", "0", "milesortimes", "5", "time", "5400", "calory", "200"));
        AppDriver.server().putRecord(in.imei, "ChildSport", Map.of("date", day.format(lastMonth.getTime()) + " 08:00:00", "type", "1",
                "child_type", "0", "milesortimes", "1", "time", "600", "calory", "30"));
        Activity records = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://new_sport_record"));
        TextView hour = records.findViewById(R.id.tv_total_time_hour);
        TextView minute = records.findViewById(R.id.tv_total_time_minute);
        // 5400 s = 90 minutes, shown as hour "1" and minute "30"; the hour must be visible.
        assertTrue(AppDriver.waitFor(() -> hour.isShown() && "1".contentEquals(hour.getText()) && "30".contentEquals(minute.getText()), 15000));

        RecyclerView months = records.findViewById(R.id.rv_sport_time);
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.laidOut(months, 2), 15000));
        // Child 1 of the month list is last month, which holds only the 600 s record.
        months.getChildAt(1).performClick();
        assertTrue(AppDriver.waitFor(() -> "10".contentEquals(minute.getText()), 15000));
        // 600 s = 10 minutes, under an hour, so the hour value and its unit are gone. The first
        // wait saw the hour shown, so this proves switching months hides it.
        assertEquals(View.GONE, hour.getVisibility());
        assertEquals(View.GONE, records.findViewById(R.id.tv_total_time_hour_unit).getVisibility());
    }

    /** A phone set to Arabic writes numbers in Arabic-Indic digits; the month asked of the server keeps ASCII ones. */
    @Test
    public void theMonthsSportShowsOnAPhoneSetToArabic() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn in = driver.signIn();
        // Formatted with Locale.US before the default changes, so the seeded date keeps ASCII
        // digits.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        AppDriver.server().putRecord(in.imei, "ChildSport", Map.of("date", today + " 08:00:00", "type", "1",
                "child_type", "0", "milesortimes", "2", "time", "1800", "calory", "90"));
        Locale before = Locale.getDefault();
        // The default locale changes only inside the try block and is restored in finally, so
        // later tests in the same JVM keep the old locale.
        Locale.setDefault(new Locale("ar"));
        try {
            Activity records = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://new_sport_record"));
            TextView minute = records.findViewById(R.id.tv_total_time_minute);
            // 1800 s = 30 minutes.
            assertTrue(AppDriver.waitFor(() -> "30".contentEquals(minute.getText()), 15000));
        } finally {
            Locale.setDefault(before);
        }
    }
}
