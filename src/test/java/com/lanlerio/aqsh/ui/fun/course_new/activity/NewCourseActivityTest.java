/*
 * Drives the new course schedule against the fake server. The first test sets the first class
 * period on the time screen and hands its result back to the schedule. It then waits for
 * ScheduleInfo to be saved and enters a course in the first cell. It checks both the stored record
 * and a fresh schedule screen that loads it again. The second test seeds a record whose course
 * name has a hyphen and checks the grid splits the courses correctly. scheduleInfo reads the first
 * stored ScheduleInfo record.
 */
package com.lanlerio.aqsh.ui.fun.course_new.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.aqsh.ui.common.widget.wheelview.WheelView;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NewCourseActivityTest {

    @Test
    public void classTimesAndACourseAreSavedAndShownAgain() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity schedule = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/newschedule"));
        RecyclerView grid = schedule.findViewById(R.id.recycler_view);
        // Both loads named here must have finished, as judged by ScreenHelp.loaded, before the
        // time screen is opened from the schedule.
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter() != null
                && ScreenHelp.loaded(schedule, "loadScheduleInfo") && ScreenHelp.loaded(schedule, "KEY_FIND_COURSE"), 15000));

        // the first period, 08:00-08:45
        AppDriver.click(schedule, R.id.tv_right);
        Activity times = driver.next();
        assertTrue(times instanceof NewCourseTimeActivity);
        ScreenHelp.row(times.findViewById(R.id.rv_time), 0).findViewById(R.id.tv_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(8);
        ((WheelView) picker.findViewById(R.id.hour2)).setCurrentItem(8);
        ((WheelView) picker.findViewById(R.id.min2)).setCurrentItem(45);
        // The wheels are set by index: start hour 8, end hour 8 and end minute 45, with the start
        // minute left on its first item. This gives a period of 08:00 to 08:45.
        picker.findViewById(R.id.ok).performClick();
        AppDriver.click(times, R.id.btn_ok);
        assertTrue(times.isFinishing());
        // Hands the time screen's result back to the schedule by hand, since Robolectric does not
        // deliver it. The test then waits for the save on the server.
        shadowOf(schedule).receiveResult(shadowOf(schedule).getNextStartedActivityForResult().intent,
                shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        assertTrue(AppDriver.waitFor(() -> !AppDriver.server().records(signIn.imei, "ScheduleInfo").isEmpty(), 15000));
        // The part before the first dash is 0800 then 0845, the start and end of the period just
        // picked, each written as four digits.
        assertTrue(String.valueOf(scheduleInfo(signIn).get("classtime")).startsWith("08000845-00000000"));

        // Monday's first class, once the schedule saved has been read back
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(schedule, "updateCourse") && ScreenHelp.loaded(schedule, "KEY_FIND_COURSE"), 15000));
        ScreenHelp.row(grid, 0).performClick();
        ScreenHelp.row(grid, 0).performClick();
        AppDriver.idle();
        // Assumes the course dialog is the first fragment attached to the schedule screen after
        // the two clicks and the idle.
        Dialog course = ((DialogFragment) ((FragmentActivity) schedule).getSupportFragmentManager().getFragments().get(0)).getDialog();
        ((EditText) course.findViewById(R.id.tv_tip)).setText("Math");
        course.findViewById(R.id.btn_ok).performClick();
        // Monday's first class is stored as 1_1_Math: two numbers and the course name, joined by
        // underscores.
        assertTrue(AppDriver.waitFor(() -> "1_1_Math".equals(scheduleInfo(signIn).get("schedule")), 15000));
        // Every command recorded for the watch during the test used D79, so saving sent no other
        // command.
        assertTrue(AppDriver.server().records(signIn.imei, "Command").stream().allMatch(c -> "D79".equals(c.get("com"))));

        schedule.finish();
        // A new schedule screen starts without the first one's views. Math in its first cell shows
        // the saved record being loaded again.
        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/newschedule"));
        RecyclerView shown = again.findViewById(R.id.recycler_view);
        assertTrue(AppDriver.waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0
                && "Math".contentEquals(((TextView) ScreenHelp.row(shown, 0).findViewById(R.id.tv_course)).getText()), 15000));
    }

    /** A course name with a '-' in it (the '-' also joins the courses) shows whole, beside the next course. */
    @Test
    public void aCourseNameWithAHyphenIsShownWhole() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        // Splitting at every '-' would give 1_1_P, E and 2_1_Art. The grid must instead show P-E
        // in row 0 and Art in row 1.
        AppDriver.server().putRecord(signIn.imei, "ScheduleInfo", Map.of("classtime", "08000845", "schedule", "1_1_P-E-2_1_Art"));
        Activity schedule = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://device/newschedule"));
        RecyclerView grid = schedule.findViewById(R.id.recycler_view);
        assertTrue(AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1
                && "P-E".contentEquals(((TextView) ScreenHelp.row(grid, 0).findViewById(R.id.tv_course)).getText())
                && "Art".contentEquals(((TextView) ScreenHelp.row(grid, 1).findViewById(R.id.tv_course)).getText()), 15000));
    }

    /**
     * get(0) throws when no ScheduleInfo record exists, which is why the first test waits for one
     * before calling this.
     */
    private static Map<String, Object> scheduleInfo(AppDriver.SignIn signIn) {
        return AppDriver.server().records(signIn.imei, "ScheduleInfo").get(0);
    }
}
