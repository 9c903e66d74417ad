/*
 * Binds device-function menu items into a list where each item's priority is also its view type.
 * Priority 2 gets an alarm-style layout and every other priority gets the default one. Rows of
 * type 0 and 2 get the shared click callback, and type 2 rows also show the shared unread count,
 * which setMsgCount updates by rebinding every row.
 */
package com.lanlerio.aqsh.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.callback2.TwoIntCallback;
import com.lanlerio.aqsh.main.device.DeviceMenuItem;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class OtherFuncAdapter extends BaseHKAdapter<DeviceMenuItem> {

    public OtherFuncAdapter(Context context, List<DeviceMenuItem> data) {
        super(context, data);
        layoutId = R.layout.recycler_item_main_other_device_func_default;
    }

    private TwoIntCallback clickListener;

    @Override
    public HKViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 2 comes from getItemViewType, meaning an item of priority 2; any other priority,
        // including 0 and 1, inflates the default layout.
        if (viewType == 2)
            return new HKViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_item_main_other_device_func_alarm, viewGroup, false));
        return new HKViewHolder(LayoutInflater.from(context).inflate(layoutId, viewGroup, false));
    }

    @Override
    public int getItemViewType(int position) {
        // With no data list, the view type falls back to the base adapter's value instead of an
        // item priority.
        if (getData() != null) {
            return getData().get(position).getPriority();
        }
        return super.getItemViewType(position);
    }

    @Override
    protected void convert(HKViewHolder holder, DeviceMenuItem item, int pos) {
        String funcName = item.getTitleRes() == 0 ? context.getString(com.bytedance.R.string.app_name) : context.getString(item.getTitleRes());

        int iconId = item.getIconRes() == 0 ? com.jph.takephoto.R.mipmap.ic_launcher : item.getIconRes();

        holder.setText2(R.id.main_frag_tv_func_label, funcName)
                .setImageRes(R.id.main_frag_iv_func_icon, iconId);

        // The type is looked up from the holder's position, so binding follows the same priority
        // rule that chose the layout in onCreateViewHolder. Rows of any type other than 0 and 2
        // get no click listener here.
        int itemViewType = getItemViewType(holder.getAdapterPosition());
        if (itemViewType == 0) {
            holder.setClickListener(R.id.main_frag_rl_other_func, clickListener);
        } else if (itemViewType == 2) {
            holder.setClickListener(R.id.main_frag_rl_other_func, clickListener)
                    .setGone(R.id.frag_main_tv_have_message_no_read, msgCount > 0)
                    .setText2(R.id.frag_main_tv_have_message_no_read, String.valueOf(msgCount));
        }
    }

    public void setClickListener(TwoIntCallback listeners) {
        clickListener = listeners;
    }

    private int msgCount;

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
        notifyDataSetChanged();
    }
}
