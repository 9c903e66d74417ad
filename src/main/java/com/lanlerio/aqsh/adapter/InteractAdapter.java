/*
 * Lists interaction records grouped by month: each row shows a month label and hosts a nested list
 * that InteractChildAdapter fills with that month's entries. Every nested list shares one device
 * list for name lookup.
 */
package com.lanlerio.aqsh.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.DeviceCardEntry;
import com.lanlerio.aqsh.data.entity.InteractChildEntry;
import com.lanlerio.aqsh.data.entity.InteractEntry;
import com.lanlerio.aqsh.ui.common.view.HeightMaxRecycleView;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class InteractAdapter extends BaseHKAdapter<InteractEntry> {
    private List<DeviceCardEntry> devices;

    public InteractAdapter(Context context, List<InteractEntry> data, List<DeviceCardEntry> devs) {
        super(context, data);
        layoutId = R.layout.item_layout_interact;
        devices = devs;
    }

    @Override
    protected void convert(HKViewHolder holder, InteractEntry item, int position) {
        // The month value is shown with the 月 suffix appended.
        holder.setText2(R.id.tv_interact_month, item.date + "月");

        List<InteractChildEntry> childEntries = item.datas;

        HeightMaxRecycleView childrenRecycler = (HeightMaxRecycleView) holder.findView(R.id.rv_child_interact);
        childrenRecycler.setLayoutManager(new LinearLayoutManager(context));
        // A new layout manager and child adapter are made on every bind, so a recycled row drops
        // its previous month's children.
        childrenRecycler.setAdapter(new InteractChildAdapter(context, childEntries, devices));
    }


}
