/*
 * Shows APN entries by name, each with a choose view whose selected state marks the single chosen
 * row; one shared click listener serves every row and learns the row from the view's tag.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.ApnEntry;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class ApnlistAdapter extends BaseHKAdapter<ApnEntry> {

    /**
     * -1 means no row is chosen.
     */
    private int selectedPosition = -1;

    private View.OnClickListener clickListener;

    public ApnlistAdapter(Context context, List<ApnEntry> data, View.OnClickListener listener) {
        super(context, data);
        layoutId = R.layout.item_apn_list;
        clickListener = listener;
    }

    @Override
    protected void convert(HKViewHolder holder, ApnEntry item, int position) {
        holder.setText2(R.id.apn_name, item.apnname);
        TextView cb = (TextView) holder.findView(R.id.cb_choose_apn);

        if (selectedPosition == position) {
            cb.setSelected(true);
        } else {
            cb.setSelected(false);
        }
        // The row index goes in the tag so the shared listener can tell which row was tapped.
        cb.setTag(position);
        cb.setOnClickListener(clickListener);

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; the caller must notify the adapter for rows to redraw.
        this.selectedPosition = selectedPosition;
    }
}
