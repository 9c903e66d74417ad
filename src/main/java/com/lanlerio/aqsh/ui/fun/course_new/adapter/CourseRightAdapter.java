/*
 * Fills the grid cells of a course timetable from a list of Course entries, one cell per entry.
 * Cell size comes from the CourseView host, which is also told about taps. A cell with a course
 * shows its name on a color chosen by position. An empty cell shows nothing, or an add button when
 * it is at selectedPosition.
 */
package com.lanlerio.aqsh.ui.fun.course_new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.data.entity.Course;
import com.lanlerio.aqsh.ui.fun.course_new.CourseView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.library.ui.widget.TextView;

import java.util.List;

public class CourseRightAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Course> courses;
    /**
     * Index of the empty cell that shows its add button; it starts at -1 and is public so other
     * code can set it before rebinding.
     */
    public int selectedPosition = -1;

    CourseView listener;
    /**
     * Twelve cell colors, cycled by adapter position.
     */
    private final int[] colors = {
            Color.parseColor("#FF89C454"),
            Color.parseColor("#FFA9A7ED"),
            Color.parseColor("#FFFF9553"),
            Color.parseColor("#FFFF92D3"),
            Color.parseColor("#FF81ADEA"),
            Color.parseColor("#FFFB7065"),
            Color.parseColor("#FF7D7D7D"),
            Color.parseColor("#FFFFB917"),
            Color.parseColor("#FF47C3CC"),
            Color.parseColor("#FF51CA94"),
            Color.parseColor("#FFCBCB2E"),
            Color.parseColor("#FFC479DC")
    };

    public CourseRightAdapter(Context context, List<Course> courses) {
        this.context = context;
        // The context must implement CourseView, or construction fails with a ClassCastException.
        this.listener = (CourseView) context;
        this.courses = courses;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = listener.getColumnWidth();
        Course course = courses.get(holder.getAdapterPosition());
        params.height = listener.getRowHeight();
        TestViewHolder testViewHolder = (TestViewHolder) holder;
        if (TextUtils.isEmpty(course.course)) {
            testViewHolder.courseText.setVisibility(View.GONE);
            if (holder.getAdapterPosition() == selectedPosition) {
                testViewHolder.addButton.setVisibility(View.VISIBLE);
            } else {
                testViewHolder.addButton.setVisibility(View.GONE);
            }
        } else {
            testViewHolder.courseText.setText(course.course);
            testViewHolder.addButton.setVisibility(View.GONE);
            testViewHolder.courseText.setVisibility(View.VISIBLE);
            // Example: position 13 gives 13 % 12 = 1, the second color; all four color arguments
            // get the same value.
            int color = colors[holder.getAdapterPosition() % colors.length];
            testViewHolder.courseText.setBackgroundColors(color, color, color, color);
        }
        // The lambdas capture the holder and read its position when tapped, so a cell that has
        // moved since binding reports where it is now; the add button and the cell both report
        // through onCourseClick.
        holder.itemView.setOnClickListener(v -> onCourseClick(holder, v));
        testViewHolder.addButton.setOnClickListener(v -> onAddClick(holder, v));
        holder.itemView.setLayoutParams(params);
    }

    private void onCourseClick(RecyclerView.ViewHolder holder, View v) {
        if (listener != null) {
            listener.onCourseClick(holder.getAdapterPosition());
        }
    }

    private void onAddClick(RecyclerView.ViewHolder holder, View v) {
        if (listener != null) {
            listener.onCourseClick(holder.getAdapterPosition());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 for every position, so each cell gets a TestViewHolder, which
        // the cast in onBindViewHolder relies on.
        if (viewType == 1)
            return new TestViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_table, parent, false));
        else
            return new TopViewHolder(LayoutInflater.from(context).inflate(R.layout.item_test_top_course, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Holds the day and week labels of a header layout; it is created only for a view type other
     * than 1.
     */
    public class TopViewHolder extends RecyclerView.ViewHolder {
        TextView dayText;
        TextView weekText;

        TopViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.top_day);
            weekText = itemView.findViewById(R.id.top_week);
        }
    }

    public class TestViewHolder extends RecyclerView.ViewHolder {
        TextView addButton;
        TextView courseText;

        TestViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add);
            courseText = itemView.findViewById(R.id.tv_course);
        }
    }
}
