/*
 * Adds the schedule rows to BaseResponse. Each row keeps its id with the class times and courses
 * as text, which callers parse themselves.
 */
package com.lanlerio.securitysdk.response;

import java.util.List;

/**
 * 课程表(v2_findScheduleInfo)的响应
 */
public class FindScheduleInfoResponse extends BaseResponse {

    public List<Schedule> data;

    /**
     * classtime holds the class time slots and schedule the courses, both as the text the
     * upScheduleInfo request sent.
     */
    public static class Schedule {
        public long id;
        public String classtime; // 上课时间
        public String schedule; // 课程
    }
}
