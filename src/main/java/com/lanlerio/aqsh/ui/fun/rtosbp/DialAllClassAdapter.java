/*
 * Binds one row per dial class: its icon, its name as a header, and a nested two-column grid of
 * that class's dials. The row root carries its position as a tag and uses the shared click
 * listener. The nested RecyclerView gets a DialClassChildAdapter on its first bind, and later
 * binds of a recycled holder reuse that adapter by replacing its data instead of creating a new
 * one.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.DialAllClassEntry;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class DialAllClassAdapter extends BaseHKAdapter<DialAllClassEntry> {


    public View.OnClickListener clickListener;


    public DialAllClassAdapter(Context context, List<DialAllClassEntry> data, View.OnClickListener listener) {
        super(context, data);
        this.layoutId = R.layout.item_dial_all_class;
        this.clickListener = listener;
    }


    @Override
    protected void convert(HKViewHolder holder, DialAllClassEntry data, int position) {
        GlideImageLoader.loadImageWithDefaults(context, data.app_icon_url,  (ImageView)holder.findView(R.id.iv_dial_class));
        holder.setText2(R.id.tv_header, data.name);
        View view = holder.findView(R.id.item_root_dial_class);
        view.setTag(position);
        view.setOnClickListener(clickListener);
        RecyclerView childRecycler= (RecyclerView) holder.findView(R.id.rv_dial_child);
        // The child grid is touched only when the class has at least one dial; a null or empty
        // bp_list leaves the nested recycler as it is.
        if(data.bp_list!=null && data.bp_list.size()>0) {
            // A new GridLayoutManager is set on every bind.
            childRecycler.setLayoutManager(new GridLayoutManager(context,2));
            // The cast in the else branch assumes any adapter already on the child recycler is a
            // DialClassChildAdapter, which holds as long as only this branch sets it.
            if (childRecycler.getAdapter() == null) {
                childRecycler.setAdapter(new DialClassChildAdapter(context, data.bp_list));
            } else {
                ((DialClassChildAdapter) childRecycler.getAdapter()).replaceData(data.bp_list);
            }
        }
    }
}
