/*
 * Shows a week timetable as a grid of course cells, with period labels on the left and day names
 * on top. After layout, onCreate measures the cell size from the refresh layout height and the
 * screen width, then calls setupGrid. setupGrid builds the three lists, creates one Course per
 * cell with its index as id, links vertical scrolling of the left list and the grid, and asks the
 * presenter to load local and then remote data. Cells run row by row, one row per period. Editing
 * a cell or the time slots sends the whole list to the presenter's saveCourses, while updateCourse
 * and onUpdateCourseResult redraw single cells.
 */
package com.lanlerio.aqsh.ui.fun.course_new.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.annotation.Router;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.entity.Course;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgPromptDialog;
import com.lanlerio.aqsh.ui.common.view.SwipeRefreshLayout;
import com.lanlerio.aqsh.ui.fun.course_new.BaseItemDecoration;
import com.lanlerio.aqsh.ui.fun.course_new.CourseView;
import com.lanlerio.aqsh.ui.fun.course_new.MyHorizontalScrollView;
import com.lanlerio.aqsh.ui.fun.course_new.adapter.CourseLeftAdapter;
import com.lanlerio.aqsh.ui.fun.course_new.adapter.CourseRightAdapter;
import com.lanlerio.aqsh.ui.fun.course_new.adapter.CourseTopAdapter;
import com.lanlerio.aqsh.ui.fun.course_new.b.CourseScheduleContract;
import com.lanlerio.aqsh.ui.fun.course_new.b.CourseSchedulePresenter;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表
 *
 */
@Router("device/newschedule")
public class NewCourseActivity extends BaseActivity<CourseScheduleContract> implements CourseView, SwipeRefreshLayout.OnRefreshListener2 {

    MyHorizontalScrollView scrollView;
    RecyclerView recyclerView;
    RecyclerView leftRecyclerView;
    RecyclerView topRecyclerView;

    SwipeRefreshLayout refreshLayout;
    private Rect tempRect = new Rect();

    private CourseRightAdapter rightAdapter;
    /**
     * Indexed by cell position, with course.id equal to that index. The initial capacity is only a
     * size hint; setupGrid adds one entry per cell.
     */
    private final List<Course> courses = new ArrayList<>(9 * 7);

    TextView tvRight;

    /**
     * Both stay 0 until the measuring runnable posted in onCreate has run.
     */
    int rowHeight = 0;
    int columnWidth = 0;
    @Override
    public int getRowHeight() {
        return rowHeight;
    }

    @Override
    public int getColumnWidth() {
        return columnWidth;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogHelper.printKeyValue("NewCourseActivity ", "dispatchTouchEvent");
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public String getTitleString() {
        return getString(R.string.schedule);
    }

    @Override
    protected void initViews() {
        super.initViews();

        scrollView = (MyHorizontalScrollView) findViewById(R.id.scroll_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        leftRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_left);
        topRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_top);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        tvRight = (TextView) findViewById(R.id.tv_right);

        tvRight.setText(R.string.schedule_time_setting);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter's time slot array goes as "PARAM2". Request code 1001 is the one
                // onActivityResult matches before copying the edited values back.
                Intent intent = Routers.resolve(getContext(), "SecurityGuard://device/newscheduleTime");
                intent.putExtra("PARAM2", mAction.getTimeSlots());
                startActivityForResult(intent, 1001);
            }
        });
    }

    @Override
    public CourseScheduleContract getAction() {
        return new CourseSchedulePresenter(this);
    }

    @Override
    public void onCourseClick(final int position) {
        // An empty cell needs two taps: the first only selects it, and the second opens the edit
        // dialog, as does any tap on a cell that already has a name.
        final Course clicked = courses.get(position);
        if (!TextUtils.isEmpty(clicked.course) || position == rightAdapter.selectedPosition) {
            // The subtitle takes the day as position modulo the day count and the period as
            // position divided by it plus one. With 7 days, position 9 is day index 2, period 2.
            SgPromptDialog.newInstance(clicked.course, new SgPromptDialog.InputConfirmListener() {
                @Override
                public void onConfirm(SgPromptDialog dialog, String text) {
                    Course course = new Course();
                    // The new Course carries only the clicked id and the trimmed text, and the
                    // presenter receives it together with the whole list.
                    course.id = clicked.id;
                    course.course = text.trim();
                    showLoadingDialog();

                    mAction.saveCourses(courses, course);
                    // Auto dismiss is off, so the dialog is closed here after the save has
                    // started.
                    dismissInputSoft(mBtnBack);
                    dialog.dismiss();
                }
            }).setInitEditListener(new SgPromptDialog.EditTextInitializer() {
                @Override
                public void initEdit(EditText editText) {
                    editText.setSingleLine(true);
                    editText.setMaxLines(1);
                    // Names are limited to 18 characters on a single line.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                }
            }).setHint(getString(R.string.course_update_tip))
                    .setTitle(getString(R.string.schedule_add_course_title))
                    .setSubTitle(getString(R.string.course_format, getString(mAction.getDayNameIds()[position % topRecyclerView.getAdapter().getItemCount()]), position / topRecyclerView.getAdapter().getItemCount() + 1))
                    .setBoldTitle(true)
                    .setAutoDismiss(false)
                    .setEnsureTextColor(R.color.themeTextColor2)
                    .show(getSupportFragmentManager(), null);
        } else {
            if (position != rightAdapter.selectedPosition) {
                // The old and new selections are both redrawn, so only one cell shows as selected.
                int oldPosition = rightAdapter.selectedPosition;
                rightAdapter.selectedPosition = position;
                rightAdapter.notifyItemChanged(oldPosition);
                rightAdapter.notifyItemChanged(rightAdapter.selectedPosition);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Posted so that the refresh layout has been laid out and has a real height. setupGrid
        // runs only after both sizes are set.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if(mAction.getSlotCount() == 8){
                    // Subtracts 24 dp and divides by 8 for eight slots, otherwise by 8.5. A 1000
                    // px height with 24 dp = 72 px gives 116 px, or 109 px.
                    rowHeight = (int) ((refreshLayout.getHeight() - ScreenUtils.dp2px(NewCourseActivity.this, 24.0F)) / 8f);
                }else {
                    rowHeight = (int) ((refreshLayout.getHeight() - ScreenUtils.dp2px(NewCourseActivity.this, 24.0F)) / 8.5f);
                }

                if( mAction.getDayCount() == 5) {
                    // With 5 days the width minus 24 dp splits into five columns, otherwise it is
                    // divided by 5.5. A 1080 px width minus 72 px gives 201 px or 183 px.
                    columnWidth = (int) ((ScreenUtils.getScreenWidth(NewCourseActivity.this) - ScreenUtils.dp2px(NewCourseActivity.this, 24.0F)) / 5f);
                }else {
                    columnWidth = (int) ((ScreenUtils.getScreenWidth(NewCourseActivity.this) - ScreenUtils.dp2px(NewCourseActivity.this, 24.0F)) / 5.5f);
                }

                setupGrid();
            }
        });

        //禁止下拉
        refreshLayout.setMode(SwipeRefreshLayout.SwipeMode.DISABLED);
        // Pull-down is disabled, and onRefresh below only stops a refresh if one starts.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBarVisible(false);
        refreshLayout.setProgressBarBottomVisible(false);
    }

    @Override
    public void onRefresh() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showMessage(String message) {
        showShortToast(message);
    }

    void setupGrid() {
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        leftRecyclerView.addItemDecoration(new BaseItemDecoration(this));
        leftRecyclerView.setAdapter(new CourseLeftAdapter(this, mAction.getPeriodLabels()));

        topRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        topRecyclerView.setAdapter(new CourseTopAdapter(this, mAction.getDayNameIds()));

        if(mAction.getDayCount() == 5)
            scrollView.setScrollEnable(false);

        // One cell for each day and period pair. The grid span below uses the day count, so
        // positions run row by row, matching the modulo and division in onCourseClick.
        int cellCount = topRecyclerView.getAdapter().getItemCount() * leftRecyclerView.getAdapter().getItemCount();
        Course course = null;
        for (int i = 0; i < cellCount; i++) {
            course = new Course();
            course.id = i;
            courses.add(course);
        }
        rightAdapter = new CourseRightAdapter(this, courses);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, topRecyclerView.getAdapter().getItemCount(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new BaseItemDecoration(this));
        recyclerView.setAdapter(rightAdapter);

        leftRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Forwards only scrolling driven by the user or a fling. scrollBy on the other
                // list leaves that list idle, so its own listener does not echo the offset back.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    NewCourseActivity.this.recyclerView.scrollBy(dx, dy);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    NewCourseActivity.this.leftRecyclerView.scrollBy(dx, dy);
                }
            }
        });

        mAction.loadLocalSchedule();
        mAction.fetchCourses();
    }

    @Override
    public void updateCourse(Course course) {
        // The id doubles as the list index, so it must lie within the cell count. Only that one
        // cell is redrawn.
        courses.set(course.id, course);
        LogHelper.printKeyValue("updateCourse", course.id + ", " + course.course + Thread.currentThread().getName());
        rightAdapter.notifyItemChanged(course.id);
    }

    @Override
    public void onUpdateCourseResult(String message, List<Course> courses, Course updated) {
        showShortToast(message);
        rightAdapter.notifyItemChanged(updated.id);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_course_new;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The returned strings are copied in place into the presenter's own time slot array
            // from index 0. The full list is then saved with no single changed course.
            String[] dataSource = (String[]) data.getSerializableExtra("data");
            if(dataSource != null) {
                System.arraycopy(dataSource, 0, mAction.getTimeSlots(), 0, dataSource.length);
                mAction.saveCourses(courses, null);
            }
        }
    }
}
