/*
 * Presents the current device's weekly course timetable as a grid. Its size is fixed at
 * construction to 5 or 7 day columns and 8 or 10 period rows, and a cell id is its day column plus
 * its period row times the day count. Courses travel as one text such as "1_1_Math-3_2_Art",
 * written by buildCourseString and read by parseCourses. fetchCourses pulls the first server
 * schedule, caches it per device in preferences and pushes each course to the view;
 * loadLocalSchedule replays that cache. saveCourses checks the shared timeSlots array, sends the
 * grid to the device and then to the server, and refetches.
 */
package com.lanlerio.aqsh.ui.fun.course_new.b;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lanlerio.aqsh.data.entity.Course;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.data.subscriber.StatusChecker;
import com.lanlerio.aqsh.timeslot.util.TimeSlotUtil;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.course_new.CourseView;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindScheduleInfoResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CourseSchedulePresenter extends
        BaseAction<CourseView> implements CourseScheduleContract {
    /**
     * Day tokens used in stored keys, one per column in display order; on 7-day devices column 0
     * is "7".
     */
    String[] dayCodes;
    /**
     * String resource ids for the column headers, parallel to dayCodes.
     */
    int[] dayNameIds;
    /**
     * Period tokens "1" to slotCount, matched by exact string against the second field of each
     * stored key.
     */
    String[] periodLabels;
    int[] periodNumbers;
    /**
     * Grid rows; these defaults are overwritten in initDefaults before any array is sized from
     * them.
     */
    int slotCount = 8;
    int dayCount = 5;
    /**
     * One "HH:mm-HH:mm" string per period, length slotCount, where "00:00-00:00" marks an unset
     * slot. getTimeSlots returns this same array, not a copy, so saveCourses validates and sends
     * whatever the caller left in it.
     */
    private String[] timeSlots;

    // 课表ID
    private long scheduleId = -1;

    public CourseSchedulePresenter(CourseView courseView) {
        super(courseView);
        // Runs here so every grid array exists before any getter, load or save touches it.
        initDefaults();
    }

    // 判断是否有重叠时间
    // 判断规则，当前结束时间比下一个开始时间大的话，那么有重叠
    private boolean isNotOverlapping(String currentTime, String nextTime) {
        try {

            // An unset slot on either side is not compared, so empty periods between filled ones
            // never cause an overlap error.
            if("00:00-00:00".equals(currentTime) || "00:00-00:00".equals(nextTime))
                return true;

            // The current slot's end is characters 6 to 11 and the next slot's start is characters
            // 0 to 5. "08:00-08:45" followed by "08:45-09:30" gives a zero difference and passes;
            // a next start of "08:40" fails.
            String currsentEnd = currentTime.substring(6, 11);
            String nextStart = nextTime.substring(0, 5);

            return DateUtils2.diffMillisWithFormat("HH:mm", currsentEnd, nextStart) <= 0;
        } catch (Exception e) {

        }

        // Any parse or substring failure lands here as false, which saveCourses reports as an
        // overlap.
        return false;
    }

    /**
     * Turns a cell id back into its day column (id mod dayCount) and period row (id div dayCount).
     * On a 5-day grid, id 7 gives column 2 and row 1, so "Art" becomes "3_2_Art". On a 7-day grid
     * the same id gives column 0 and row 1, so it becomes "7_2_Art". The id must lie in 0 to
     * dayCount*slotCount-1.
     */
    private String toCellKey(Course course) {
        // 计算week
        String week = dayCodes[course.id % dayCount];
        String week2 = "" + periodNumbers[course.id / dayCount];
        return week + "_" + week2 + "_" + course.course;
    }

    @NonNull
    private String buildCourseString(List<Course> courses, Course mUpdateCourse) {
        // Joins every cell with a non-empty name in list order, separated by "-". If mUpdateCourse
        // is given, the entry with the same id is swapped for it, so the pending edit takes effect
        // without touching the list. A cleared name drops that cell from the text. Matching is by
        // id, not by list position.
        StringBuilder courseString = new StringBuilder();
        for (int i = 0; i < courses.size(); i++) {
            Course course = courses.get(i);
            if (mUpdateCourse == null) {
                if (!TextUtils.isEmpty(course.course)) {
                    String cellKey = toCellKey(course);
                    courseString.append(cellKey).append("-");
                }
            } else {
                if (course.id != mUpdateCourse.id) {
                    if (!TextUtils.isEmpty(course.course)) {
                        String cellKey = toCellKey(course);
                        courseString.append(cellKey).append("-");
                    }
                } else {
                    // 相同的id在这里
                    if (!TextUtils.isEmpty(mUpdateCourse.course)) {
                        String cellKey = toCellKey(mUpdateCourse);
                        courseString.append(cellKey).append("-");
                    }
                }
            }
        }
        // Strips only the final separator, and is skipped when nothing was appended, so a grid
        // with no named cells yields an empty string.
        if (courseString.length() > 0)
            courseString.deleteCharAt(courseString.length() - 1);
        return courseString.toString();
    }

    /**
     * timeSlots是数组，要转成要传入的String参数，每个时间段格式为HHmmHHmm，以"-"分隔
     */
    private String encodeTimeSlots(String[] timeSlots) {
        // Removes the colons and the dash from each slot, so "08:00-08:45" becomes "08000845", and
        // joins the slots with "-". Every slot must be at least 11 characters long.
        StringBuilder sb = new StringBuilder();
        for (String slot : timeSlots) {
            sb.append(slot.substring(0, 2)).append(slot.substring(3, 5)).append(
                    slot.substring(6, 8)).append(slot.substring(9, 11)).append("-");
        }
        // Drops the separator after the last slot; slotCount is 8 or 10, so the builder is never
        // empty here.
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    // 解析time
    private void parseTimeSlots(String classTime) {

        // Copies the split slots in place from index 0, so the array returned by getTimeSlots sees
        // the new values. When splitTimeSlots gives null, the previous slots are kept.
        String[] slots = TimeSlotUtil.splitTimeSlots(classTime, slotCount);
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                timeSlots[i] = slots[i];
            }
        }
    }

    /**
     * 根据星期和节次计算课程格子的索引，找不到时返回-1
     */
    private int findCellIndex(String dayString, String period) {
        // Inverse of toCellKey. "3" and "2" on a 5-day grid give day 2 and period 1, so the index
        // is 2 + 1*5 = 7. Matching is exact, so "02" or a day code not used by this layout returns
        // -1.
        int dayIndex = -1, periodIndex = -1;
        for (int di = 0; di < dayCodes.length; di++) {
            if (dayCodes[di].equals(dayString)) {
                dayIndex = di;
                break;
            }
        }

        for (int i = 0; i < periodLabels.length; i++) {
            if (periodLabels[i].equals(period)) {
                periodIndex = i;
                break;
            }
        }
        if (dayIndex == -1 || periodIndex == -1)
            return -1;
        else
            return dayIndex + periodIndex * dayCount;
    }

    private List<Course> parseCourses(String courseTable) {
        List<Course> courses = new ArrayList<>();
        // A null or empty table yields an empty list, never null.
        if (!TextUtils.isEmpty(courseTable)) {
            // The lookahead splits only on a "-" followed by digits, "_", digits, "_". So
            // "1_1_Math-3_2_Art" yields two entries, while a name such as "Arts-Crafts" stays
            // whole.
            String[] scheduleLen = courseTable.split("-(?=\\d+_\\d+_)");
            if (scheduleLen.length > 0) {
                for (int i = 0; i < scheduleLen.length; i++) {
                    // This mirrors buildCourseString: entries are split on a '-' that begins a new
                    // "day_period_" prefix, fields on the first two '_', and the name is the rest.
                    // An entry whose day or period is not in the
                    // current layout, such as day "7" read on a 5-day device, is skipped.
                    String[] tmpSchedule = scheduleLen[i].split("_", 3);
                    Course course = new Course();
                    int cellIndex = findCellIndex(tmpSchedule[0], tmpSchedule[1]);
                    if (cellIndex != -1) {
                        course.id = cellIndex;
                        course.course = tmpSchedule[2];
                        courses.add(course);
                    }
                }
            }
        }
        return courses;
    }

    @Override
    public String[] getPeriodLabels() {
        return periodLabels;
    }

    @Override
    public int getSlotCount() {
        return slotCount;
    }

    @Override
    public void fetchCourses() {
        final Device device = mView.getApp().getCurrentDevice();
        // The map step runs on the io thread and writes scheduleId and timeSlots there; onNext
        // then runs on the main thread.
        registerSubscription("KEY_FIND_COURSE", ApiClient.getSchedule(
                device.didId,
                device.did).map(new Func1<FindScheduleInfoResponse, List<Course>>() {
            @Override
            public List<Course> call(FindScheduleInfoResponse response) {
                // Status 1 caches the first schedule under keys prefixed with the device did, the
                // same keys loadLocalSchedule reads, and then parses it into the shared state.
                if (response.status == 1) {
                    // 获取时间块

                    //只需要保存第一个课表
                    FindScheduleInfoResponse.Schedule schedule = response
                            .data.get(0);

                    PreferenceStore preferenceStore = PreferenceStore.getInstance(mView.getContext());
                    preferenceStore.putLong2(device.did + "_schedule_id", schedule.id);
                    preferenceStore.putString2(device.did + "_schedule_classtime", schedule
                            .classtime);

                    preferenceStore.putString2(device.did + "_schedule_schedule", schedule
                            .schedule);


                    parseTimeSlots(schedule.classtime);
                    scheduleId = schedule.id;
                    List<Course> courses = parseCourses(schedule.schedule);

                    return courses;
                } else if (response.status == 2) {
                    PreferenceStore preferenceStore = PreferenceStore.getInstance(mView.getContext());
                    preferenceStore.putLong2(device.did + "_schedule_id", -1);
                    preferenceStore.putString2(device.did + "_schedule_classtime", "");

                    preferenceStore.putString2(device.did + "_schedule_schedule", "");
                }

                // Status 2 and any other non-1 status yield null, which onNext treats as nothing
                // to show.
                return null;
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<Course>>() {
                    @Override
                    public void onNext(List<Course> courses) {
                        super.onNext(courses);

                        // Only cells that have a course are pushed to the view; cells missing from
                        // the schedule are not cleared here.
                        if (courses != null) {
                            for (Course course : courses) {
                                mView.updateCourse(course);
                            }
                        }

                    }
                }));
    }

    @Override
    public String[] getTimeSlots() {
        LogHelper.info("testCn:mTime:Size:" + timeSlots[2]);
        return timeSlots;
    }

    /**
     * Takes a whole slot: the start is characters 0 to 5 and the end is characters 6 to 11. It
     * accepts the unset "00:00-00:00"; otherwise the start-to-end difference must be negative,
     * which rejects equal times such as "09:00-09:00".
     */
    public boolean isValidTimeSlot(String startHHmm) {
        try {
            String currsentStart = startHHmm.substring(0, 5);
            String currsentEnd = startHHmm.substring(6, 11);
            if("00:00".equals(currsentStart) && "00:00".equals(currsentEnd))
                return true;
            else
                return DateUtils2.diffMillisWithFormat("HH:mm", currsentStart, currsentEnd) < 0;

        } catch (Exception e) {

        }

        // A string too short or unparsable is accepted, unlike in isNotOverlapping, where the same
        // failure counts as an overlap.
        return true;
    }

    void initDefaults() {
        final Device device = mView.getApp().getCurrentDevice();
        // Period and day counts are chosen separately: CsFour gives 10 periods and 7 days, CsTwo
        // 10 and 5, CsThree 8 and 7, and any other device 8 and 5.
        if (DeviceStatusUtils.isCsFour(device) || DeviceStatusUtils.isCsTwo(device)) {
            slotCount = 10;
        } else {
            slotCount = 8;
        }

        if (DeviceStatusUtils.isCsFour(device) || DeviceStatusUtils.isCsThree(device)) {
            // 多两列
            dayCount = 7;
            // Sunday leads with code "7", so column 0 maps to "7" while Monday to Saturday follow
            // as "1" to "6".
            dayCodes = new String[]{"7", "1", "2", "3", "4", "5", "6"};
            dayNameIds = new int[]{R.string.sunday, R.string.monday,
                    R.string.tuesday, R.string.wednesday, R.string.thursday,
                    R.string.friday, R.string.saturday};
        } else {
            dayCount = 5;
            dayCodes = new String[]{"1", "2", "3", "4", "5"};
            dayNameIds = new int[]{R.string.monday,
                    R.string.tuesday, R.string.wednesday, R.string.thursday,
                    R.string.friday};
        }


        // Arrays are sized only after slotCount is final. Filling them with "00:00-00:00" makes
        // every slot count as unset until a schedule is parsed.
        timeSlots = new String[slotCount];
        Arrays.fill(timeSlots, "00:00-00:00");
        periodNumbers = new int[slotCount];
        periodLabels = new String[slotCount];


        // Numbers and labels are 1-based, so row 0 is period "1", matching the second field of
        // stored keys and the index math in findCellIndex.
        for (int i = 0; i < slotCount; i++) {
            periodNumbers[i] = i + 1;
            periodLabels[i] = "" + periodNumbers[i];
        }
        LogHelper.info("testCn:mTime:Size:" + timeSlots[2]);

    }

    @Override
    public int[] getDayNameIds() {
        return dayNameIds;
    }

    @Override
    public int getDayCount() {
        return dayCount;
    }

    @Override
    public void loadLocalSchedule() {
        // Rebuilds the grid from the preferences written by fetchCourses, with no network call.
        // scheduleId is restored too, so a following saveCourses passes it along with the save.
        registerSubscription("loadScheduleInfo", Observable.just(mView.getApp().getCurrentDevice()).map(new
                Func1<Device, List<Course>>() {
            @Override
            public List<Course> call(Device device) {

                PreferenceStore preferenceStore = PreferenceStore.getInstance(mView.getContext());
                scheduleId = preferenceStore.getLong(device.did + "_schedule_id");

                String classTime = preferenceStore.getString(device.did + "_schedule_classtime");
                String schedule = preferenceStore.getString(device.did + "_schedule_schedule");

                parseTimeSlots(classTime);
                return parseCourses(schedule);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                    NetworkSubscriber<List<Course>>(mView) {
                                                                                                        @Override
                                                                                                        public void onNext(List<Course> courses) {
                                                                                                            super.onNext(courses);
                                                                                                            if (courses != null) {
                                                                                                                for (Course course : courses) {
                                                                                                                    mView.updateCourse(course);
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }));
    }

    @Override
    public void saveCourses(final List<Course> courses, final Course course) {
        // Slots are checked in order and the loop stops at the first problem, reporting it and
        // closing the dialog without sending anything.
        for (int i = 0; i < timeSlots.length; i++) {
            if (!isValidTimeSlot(timeSlots[i])) {
                mView.showShortToast(R.string.begin_time_cannot_large_than_end_time);
                mView.closeDialog();
                return;
            }

            // The last slot is checked only for its own start and end, since it has no successor.
            // For example, "08:00-08:45" followed by "08:40-09:25" fails because the first ends
            // after the second starts.
            if (i < timeSlots.length - 1 && !isNotOverlapping(timeSlots[i], timeSlots[i + 1])) {
                // 弹出提示
                mView.showShortToast(R.string.time_slot_error);
                mView.closeDialog();
                return;
            }
        }


        // Both strings are built only after validation, from the current timeSlots and from
        // courses with the pending edit applied; neither the list nor the array is changed here.
        final String courseTime = encodeTimeSlots(timeSlots);
        final String courseString = buildCourseString(courses, course);

        LogHelper.printKeyValue("CourseActionImpl", "时间段： " + courseTime);
        LogHelper.printKeyValue("CourseActionImpl", "课程表： " + courseString);

        String deviceID = mView.getApp().getCurrentDevice().did;
        // Only the device command gets the hex form of the course text; the server call below
        // sends the plain text.
        final String encodedCourseString = StringHelper.toHex4(courseString);

        LogHelper.info("testCn:cmdStr:" + courseString);
        final Device currentDevice = mView.getApp().getCurrentDevice();

        mView.showLoadingDialog();
        // The server save is chained by flatMap after the D79 device command. It runs only once
        // that command has emitted a response and ResponseCodeChecker has mapped it.
        registerSubscription("updateCourse", ApiClient.sendBaseCommand("test?dev_id=" + deviceID
                + "&com=D79&param1=" + courseTime + "&param2=" + encodedCourseString).map(new
                                                                                                  ResponseCodeChecker<BaseCmdResponse>()).flatMap(new
                                                                                                                                                          Func1<BaseCmdResponse, Observable<BaseResponse>>() {
                                                                                                                                                              @Override
                                                                                                                                                              public Observable<BaseResponse>
                                                                                                                                                              call(BaseCmdResponse baseCmdResponse) {

                                                                                                                                                                  try {
                                                                                                                                                                      // A positive scheduleId, from an earlier fetch or
                                                                                                                                                                      // from the cache, is passed with the save; the
                                                                                                                                                                      // initial -1 or any other non-positive value uses
                                                                                                                                                                      // the call without an id.
                                                                                                                                                                      if (scheduleId > 0) {
                                                                                                                                                                          return ApiClient.sendWithStrings(
                                                                                                                                                                                  currentDevice.didId,
                                                                                                                                                                                  currentDevice.did,
                                                                                                                                                                                  courseTime,
                                                                                                                                                                                  courseString,
                                                                                                                                                                                  String.valueOf(scheduleId));
                                                                                                                                                                      } else {
                                                                                                                                                                          return ApiClient.sendWithStrings(
                                                                                                                                                                                  currentDevice.didId,
                                                                                                                                                                                  currentDevice.did,
                                                                                                                                                                                  courseTime,
                                                                                                                                                                                  courseString);
                                                                                                                                                                      }

                                                                                                                                                                  } catch (Exception ex) {
                                                                                                                                                                      // Any failure here becomes a RuntimeException, which
                                                                                                                                                                      // ends the chain through onError, so onNext is not
                                                                                                                                                                      // reached.
                                                                                                                                                                      ex.printStackTrace();
                                                                                                                                                                      throw new RuntimeException();
                                                                                                                                                                  }

                                                                                                                                                              }
                                                                                                                                                          }).map(new
                                                                                                                                                                 StatusChecker
                                                                                                                                                                 <BaseResponse>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                                                                                                                                                                                                                                                            NetworkSubscriber<BaseResponse>(mView) {
                                                                                                                                                                                                                                                                                @Override
                                                                                                                                                                                                                                                                                public void onNext(BaseResponse response) {
                                                                                                                                                                                                                                                                                    mView.closeDialog();
                                                                                                                                                                                                                                                                                    mView.showShortToast(response.message);

                                                                                                                                                                                                                                                                                    // On success the edited cell is written back at
                                                                                                                                                                                                                                                                                    // index course.id, which assumes courses holds one
                                                                                                                                                                                                                                                                                    // entry per cell in id order. fetchCourses then
                                                                                                                                                                                                                                                                                    // reloads the grid and the cache from the server.
                                                                                                                                                                                                                                                                                    if (response.status == 1) {
                                                                                                                                                                                                                                                                                        if (course != null) {
                                                                                                                                                                                                                                                                                            courses.set(course.id, course);
                                                                                                                                                                                                                                                                                            mView.onUpdateCourseResult(response.message, courses, course);
                                                                                                                                                                                                                                                                                        }
                                                                                                                                                                                                                                                                                        fetchCourses();

                                                                                                                                                                                                                                                                                    } else {
                                                                                                                                                                                                                                                                                        // A non-success status shows the message again, and
                                                                                                                                                                                                                                                                                        // the local list and timeSlots keep their edited
                                                                                                                                                                                                                                                                                        // values.
                                                                                                                                                                                                                                                                                        mView.showMessage(response.message);
                                                                                                                                                                                                                                                                                    }
                                                                                                                                                                                                                                                                                }
                                                                                                                                                                                                                                                                            }));


    }

}
