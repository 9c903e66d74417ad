/*
 * Screen-side contract for the course timetable: cell size queries, single-course updates, save
 * results, cell clicks and messages.
 */
package com.lanlerio.aqsh.ui.fun.course_new;

import com.lanlerio.aqsh.data.entity.Course;
import com.lanlerio.aqsh.ui.common.core.PageView;

import java.util.List;

/**
 * 课程表
 *
 */
public interface CourseView extends PageView {

    void onUpdateCourseResult(String message, List<Course> courses, Course course);
    void onCourseClick(int position);
    int getColumnWidth();

    void updateCourse(Course course);

    void showMessage(String message);

    int getRowHeight();
}
