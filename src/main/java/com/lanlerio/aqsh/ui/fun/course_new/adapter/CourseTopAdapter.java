/*
 * Supplies the column headers of a course grid, each label taken from a string resource id. Each
 * header's width is fetched from the CourseView host on every bind, the same width the grid cells
 * use, so the headers line up with their columns.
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

public class CourseTopAdapter extends RecyclerView.Adapter {

    private Context context;
    private int[] values;
    CourseView listener;

    public CourseTopAdapter(Context context, int[] values) {
        this.context = context;
        this.values = values;
        // The context must implement CourseView; otherwise this cast throws a ClassCastException.
        this.listener = (CourseView)context;
    }

    @Override
    public int getItemCount() {
        return values.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        LeftViewHolder leftViewHolder = (LeftViewHolder) holder;
        // Only the width is set; the height stays as the layout gives it.
        params.width = listener.getColumnWidth();
        leftViewHolder.itemView.setLayoutParams(params);
        // values are string resource ids
        leftViewHolder.label.setText(values[position]);
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeftViewHolder(LayoutInflater.from(context).inflate(R.layout.item_top_course, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // One view type everywhere, so every holder is the LeftViewHolder that the bind step casts
        // to.
        return 1;
    }

    public class LeftViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public LeftViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.item_course_top_label);
        }
    }
}
