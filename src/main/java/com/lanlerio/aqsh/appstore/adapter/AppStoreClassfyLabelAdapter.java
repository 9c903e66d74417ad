/*
 * An adapter that shows each string as one label row, with its text set into the item layout
 * chosen in the constructor.
 */
package com.lanlerio.aqsh.appstore.adapter;

import android.content.Context;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class AppStoreClassfyLabelAdapter extends BaseHKAdapter<String> {

    public AppStoreClassfyLabelAdapter(Context context, List<String> datas) {
        super(context, datas);
        // Set after super so the base adapter inflates this layout for each label.
        layoutId = R.layout.item_appstore_classfylabel;
    }

    @Override
    protected void convert(HKViewHolder holder, String s, int position) {
        holder.setText2(R.id.tv_appstore_classfylabel, s);
    }
}
