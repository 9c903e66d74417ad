/*
 * Binds each string to a row showing it in a label next to a radio button, tags the row with its
 * position and forwards row clicks to the listener the caller supplies. Which radio is checked
 * follows selectedPosition; callers set it and then notify the adapter to redraw.
 */
package com.lanlerio.aqsh.ui.fun.dateSet;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class SelectionAdapter extends BaseHKAdapter<String> {

    private int selectedPosition;

    private View.OnClickListener clickListener;

    public SelectionAdapter(Context context, List<String> data, View.OnClickListener clickListener) {
        super(context, data);
        layoutId = R.layout.item_single_selection;
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(HKViewHolder holder, String data, int position) {
        View view = holder.findView(R.id.group_language_sel);
        view.setTag(position);
        view.setOnClickListener(clickListener);
        holder.setText2(R.id.label, data);
        RadioButton radioButton = (RadioButton) holder.findView(R.id.check);

        // The radio only displays state; taps go to the row, so the listener receives the position
        // tag.
        radioButton.setClickable(false);

        if (selectedPosition == position) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }
    }

    //设置选择
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
