/*
 * List adapter for the measurement-frequency popup. Each row shows an entry's measureTip text, and
 * a check mark appears only on the selected position. Every row container is tagged with its
 * position and shares the one click listener passed in.
 */
package com.lanlerio.aqsh.ui.fun.health;

import android.content.Context;
import android.view.View;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.MeasureFrequencyEntry;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class MeasureFrequencyAdapter extends BaseHKAdapter<MeasureFrequencyEntry> {

    private View.OnClickListener clickListener;
    private int selectedIndex;

    /**
     * selected is the starting position; the caller owns the click handling.
     */
    public MeasureFrequencyAdapter(Context context, List<MeasureFrequencyEntry> dataList, View.OnClickListener clickListener, int selected) {
        super(context, dataList);
        layoutId = R.layout.item_measure_frequency;
        this.clickListener = clickListener;
        selectedIndex = selected;
    }

    @Override
    protected void convert(HKViewHolder holder, MeasureFrequencyEntry item, int position) {
        holder.setText2(R.id.tv_measure_frequency_desc, item.measureTip);
        View ivChoose = holder.findView(R.id.iv_choose);
        // INVISIBLE keeps the check mark's space, so row text stays aligned whether or not the row
        // is selected.
        if (selectedIndex == position) {
            ivChoose.setVisibility(View.VISIBLE);
        } else {
            ivChoose.setVisibility(View.INVISIBLE);
        }
        View view = holder.findView(R.id.group_measure_frequency);
        // The click listener gets the position from this tag, because it is shared across all
        // rows.
        view.setTag(position);
        view.setOnClickListener(clickListener);
    }

    /**
     * Redraws every row, which moves the check mark; the index is not checked against the list
     * size.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
}
