/*
 * Lists time slots as numbered rows, showing a grey placeholder for the unset value "00:00-00:00"
 * and the slot text in black otherwise. It keeps the caller's array, so edits made to that array
 * appear once notifyItemChanged rebinds a row, and it passes row taps to the supplied listener.
 */
package com.lanlerio.aqsh.ui.fun.course_new.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.dawoodwatches.R;

public class CourseTimeAdapter extends RecyclerView.Adapter<CourseTimeAdapter.ViewHolder> {

    private Context context;
    private String[] times;
    OnTimeClickListener listener;

    public CourseTimeAdapter(Context context, String[] times, OnTimeClickListener listener) {
        this.context = context;
        this.times = times;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Rows are numbered from 1, so position 0 shows section 1.
        holder.indexText.setText(context.getString(R.string.schedule_time_section, (position + 1)));
        holder.timeText.setText(times[position]);
        if (times[position].equals("00:00-00:00")) {
            holder.timeText.setText(R.string.schedule_time_not_set);
            // The color is set in both branches because a recycled row keeps its last color.
            holder.timeText.setTextColor(Color.parseColor("#A4A4A4"));
        } else {
            holder.timeText.setTextColor(Color.BLACK);
        }
        holder.timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null; the position sent is the one captured when this
                // row was last bound.
                listener.onTimeClick(position);
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_time, parent, false));
    }

    @Override
    public int getItemCount() {
        return times.length;
    }

    public interface OnTimeClickListener {
        public void onTimeClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView indexText;
        TextView timeText;

        public ViewHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.tv_index);
            timeText = itemView.findViewById(R.id.tv_time);
        }
    }
}
