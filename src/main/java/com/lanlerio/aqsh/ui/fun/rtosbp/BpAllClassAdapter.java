/*
 * Binds the tiles of the dial-class grid. Each real class shows its name and a Glide-loaded icon,
 * while the last position always shows a fixed "all classes" label and drawable. Every tile's root
 * view carries its position as a tag and shares one click listener, so the listener reads the tag
 * to tell which tile was tapped.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.DialClassEntry;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class BpAllClassAdapter extends BaseHKAdapter<DialClassEntry> {

    View.OnClickListener clickListener;

    public BpAllClassAdapter(Context context, List<DialClassEntry> data, View.OnClickListener listener) {
        super(context, data);
        this.layoutId = R.layout.item_rtos_bp_all_class;
        this.clickListener = listener;
    }

    @Override
    protected void convert(HKViewHolder holder, DialClassEntry data, int position) {
        // The last position is checked before data is read, because RtosBpNewActivity puts a null
        // entry at the end of the list.
        if (position == this.data.size() - 1) {
            holder.setText2(R.id.tv_dial_class_name, context.getString(R.string.ds_all_class));
            ((ImageView)holder.findView(R.id.iv_dial_class)).setImageResource(R.drawable.icon_bp_class_all);
        } else {
            holder.setText2(R.id.tv_dial_class_name, data.name);
            GlideImageLoader.loadImageWithDefaults(context, data.app_icon_url,  (ImageView)holder.findView(R.id.iv_dial_class));
        }
        View view=holder.findView(R.id.ll_dial_class_item);
        // The tag is the adapter position, so the fourth tile carries 3.
        view.setTag(position);
        view.setOnClickListener(clickListener);
    }
}
