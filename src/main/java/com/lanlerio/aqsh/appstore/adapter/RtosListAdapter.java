/*
 * Binds each RTOS store entry to a list row with its icon, name_cn, description and one status
 * text, and sends every row's clicks to a single shared listener.
 */
package com.lanlerio.aqsh.appstore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.RtosStoreEntry;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class RtosListAdapter extends BaseHKAdapter<RtosStoreEntry> {

    private boolean showUninstallStatus;
    private View.OnClickListener itemClickListener;

    public RtosListAdapter(Context mContext, List<RtosStoreEntry> mDatas, View.OnClickListener itemClickListener, boolean showUninstallStatus) {
        super(mContext, mDatas);
        this.layoutId = R.layout.item_rtos_app_list;
        this.itemClickListener = itemClickListener;
        this.showUninstallStatus = showUninstallStatus;
    }

    @Override
    protected void convert(HKViewHolder holder, RtosStoreEntry t, int position) {
        GlideImageLoader.loadImageWithDefaults(context, t.l_icon_url, (ImageView) holder.findView(R.id.iv_rtos_list));
        holder.setText2(R.id.tv_name_rtos_list, t.name_cn);
        holder.setText2(R.id.tv_desc_rtos_list, t.descr);

        // The status text is chosen in order. When showUninstallStatus is on and isinstall is 0,
        // the not-installed text wins; otherwise status 0 shows disabled and any other status
        // enabled.
        if (showUninstallStatus && t.isinstall == 0){
            holder.setText2(R.id.tv_rtos_status, context.getString(R.string.rtos_store_un_install));
        }else if (t.status == 0){
            holder.setText2(R.id.tv_rtos_status, context.getString(R.string.app_store_txt_app_disable));
        }else {
            holder.setText2(R.id.tv_rtos_status, context.getString(R.string.app_control_enable));
        }
        View root_view = holder.findView(R.id.item_rtos_app_List);
        // The position is stored as the root view's tag so the one shared click listener can tell
        // which row was tapped.
        root_view.setTag(position);
        root_view.setOnClickListener(itemClickListener);
    }
}
