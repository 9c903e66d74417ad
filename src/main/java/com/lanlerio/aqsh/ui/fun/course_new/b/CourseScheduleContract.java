/*
 * Declares what a course timetable page asks of its presenter: grid size and labels, loading from
 * the server or the local cache, and saving edited courses.
 */
package com.lanlerio.aqsh.ui.fun.course_new.b;

import com.lanlerio.aqsh.data.entity.Course;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import java.util.List;

public interface
CourseScheduleContract extends PageLifecycle {

    public String[] getPeriodLabels();

    public int getSlotCount();

    void fetchCourses();

    String[] getTimeSlots();

    int[] getDayNameIds();

    int getDayCount();

    void loadLocalSchedule();

    void saveCourses(List<Course> courses, Course course);
}
