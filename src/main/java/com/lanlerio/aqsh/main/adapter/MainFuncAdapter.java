/*
 * Binds device-function menu items into rows of one layout, filling each row's title, icon, click
 * callback and message-count badge. The count and callback are held on the adapter and shared by
 * every row, so setMsgCount rebinds the whole list to update the badge.
 */
package com.lanlerio.aqsh.main.adapter;

import android.content.Context;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.callback2.TwoIntCallback;
import com.lanlerio.aqsh.main.device.DeviceMenuItem;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class MainFuncAdapter extends BaseHKAdapter<DeviceMenuItem> {

    public MainFuncAdapter(Context context, List<DeviceMenuItem> data) {
        super(context, data);
        layoutId = R.layout.recycler_item_main_device_func;
    }

    private TwoIntCallback clickListener;

    @Override
    protected void convert(HKViewHolder holder, DeviceMenuItem item, int pos) {
        // A title or icon resource of 0 falls back to the app name and the launcher icon, so an
        // item without its own resources still gets a label and image.
        String funcName = item.getTitleRes() == 0 ? context.getString(com.bytedance.R.string.app_name) : context.getString(item.getTitleRes());

        int iconId = item.getIconRes() == 0 ? com.jph.takephoto.R.mipmap.ic_launcher : item.getIconRes();

        // Only the item with priority 1 carries the badge, and only while the count is above zero;
        // this flag is what setGone receives.
        boolean shouldShowMsgCount = item.getPriority() == 1 && msgCount > 0;

        holder.setClickListener(R.id.main_frag_rl_device_func, clickListener)
                .setText2(R.id.main_frag_tv_device_name, funcName)
                .setText2(R.id.main_frag_tv_msg_count, String.valueOf(msgCount))
                .setGone(R.id.main_frag_tv_msg_count, shouldShowMsgCount)
                .setImageRes(R.id.main_frag_iv_func, iconId);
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
