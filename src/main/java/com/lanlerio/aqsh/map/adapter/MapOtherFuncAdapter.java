/*
 * Shows one icon per MapAction in the map's extra-functions card, passing the click callback to
 * the base adapter. Callers can switch the mode of the first type-1 action.
 */
package com.lanlerio.aqsh.map.adapter;

import android.content.Context;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.callback2.TwoIntCallback;
import com.lanlerio.aqsh.map.action.MapAction;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

/**
 * 地图之其它Card
 */

public class MapOtherFuncAdapter extends BaseHKAdapter<MapAction> {
    public MapOtherFuncAdapter(Context context, TwoIntCallback clickListener, List<MapAction> data) {
        super(context, data, clickListener);
        layoutId = R.layout.recycler_item_map_other_func;
    }

    @Override
    protected void convert(HKViewHolder viewHolder, MapAction data, int position) {
        viewHolder.enableClick(R.id.map_act_iv_other_func)
                .setImageRes(R.id.map_act_iv_other_func, data.getIconRes());
    }

    /**
     * Sets the first action of type 1 to mode 2 when enabling and to mode 3 otherwise, then
     * redraws that row. Later type-1 actions are left alone, and a null data list does nothing.
     */
    public void updateFuncState(boolean enable) {
        if (getData() != null) {
            // Starts at -1 so that after each increment it equals the current item's index; an
            // empty list leaves it at -1 and skips the redraw.
            int position = -1;
            for (MapAction action : getData()) {
                position++;
                if (action.getType() == 1) {
                    if (enable) {
                        action.setMode(2);
                    } else {
                        action.setMode(3);
                    }
                    break;
                }
            }
            if (position != -1) {
                notifyItemChanged(position);
            }
        }
    }
}
