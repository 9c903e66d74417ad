/*
 * Fills in the student info form and checks that the save button stays off until the name is
 * typed. It then saves and checks the StudentInfo record on the server, and a fresh screen must
 * show the grade and class. first reads that record in a way that lets polling start before the
 * record exists.
 */
package com.lanlerio.aqsh.ui.fun.studentInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.example.guardian.AppDriver;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.ScreenHelp;
import com.lanlerio.dawoodwatches.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudentInfoActivityTest {

    @Test
    public void studentInfoIsSavedAndReadBack() {
        AppDriver driver = new AppDriver();
        AppDriver.SignIn signIn = driver.signIn();
        Activity info = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://student_info"));
        assertTrue(AppDriver.waitFor(() -> ScreenHelp.loaded(info, "findStudentInfo"), 15000));
        AppDriver.type(info, R.id.et_school, "Hill School");
        AppDriver.type(info, R.id.et_grade, "Grade 3");
        AppDriver.type(info, R.id.et_class, "Class 2");
        // School, grade and class alone leave the button disabled; only the name enables it.
        assertFalse(info.findViewById(R.id.btn_ok).isEnabled());
        AppDriver.type(info, R.id.et_name, "Amy");
        assertTrue(info.findViewById(R.id.btn_ok).isEnabled());
        AppDriver.click(info, R.id.btn_ok);
        // While no record exists, first returns an empty map, so the poll keeps returning false
        // instead of throwing on get(0).
        assertTrue(AppDriver.waitFor(() -> "Amy".equals(first(signIn).get("name")), 15000));
        assertEquals("Hill School", first(signIn).get("school"));

        Activity again = driver.start(Routers.resolve(AppDriver.app(), "SecurityGuard://student_info"));
        TextView grade = again.findViewById(R.id.et_grade);
        // The new screen's fields fill in after a wait, so the test polls on grade and then reads
        // class directly.
        assertTrue(AppDriver.waitFor(() -> "Grade 3".contentEquals(grade.getText()), 15000));
        assertEquals("Class 2", ((TextView) again.findViewById(R.id.et_class)).getText().toString());
    }

    private static Map<String, Object> first(AppDriver.SignIn signIn) {
        // The record list is queried twice: the empty check guards get(0), and Map.of() gives the
        // caller a map whose get returns null for every key.
        return AppDriver.server().records(signIn.imei, "StudentInfo").isEmpty() ? Map.of() : AppDriver.server().records(signIn.imei, "StudentInfo").get(0);
    }
}
