/*
 * Supplies the row labels for the left edge of a course grid, one text row per label. Each row's
 * height is fetched from the CourseView host on every bind, the same value the grid cells use, so
 * the labels stay level with their rows.
 */
package com.lanlerio.aqsh.ui.fun.course_new.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.ui.fun.course_new.CourseView;
import com.lanlerio.dawoodwatches.R;

public class CourseLeftAdapter extends RecyclerView.Adapter {

    private Context context;
    private String[] labels;
    CourseView listener;

    public CourseLeftAdapter(Context context, String[] labels) {
        this.context = context;
        this.labels = labels;
        // The context must implement CourseView; any other context fails here with a
        // ClassCastException.
        this.listener = (CourseView)context;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        LeftViewHolder leftViewHolder = (LeftViewHolder) holder;
        params.height = listener.getRowHeight();
        leftViewHolder.itemView.setLayoutParams(params);
        leftViewHolder.label.setText(labels[position]);
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeftViewHolder(LayoutInflater.from(context).inflate(R.layout.item_left_course, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for every position, so each holder is a LeftViewHolder and the cast in
        // onBindViewHolder holds.
        return 1;
    }

    public class LeftViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public LeftViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.item_course_left_label);
        }
    }
}
