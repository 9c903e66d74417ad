/*
 * A grid adapter for the app store category strip. Each cell's width is set to a quarter of the
 * screen width minus 10dp on each side, and the cell shows the category icon and name. The cell's
 * position is stored as its view tag, so the one click listener shared by all cells can tell which
 * category was tapped.
 */
package com.lanlerio.aqsh.appstore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.AppStoreClassfyEntry;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class AppStoreClassfyAdapter extends BaseHKAdapter<AppStoreClassfyEntry> {

    private View.OnClickListener clickListener;

    public AppStoreClassfyAdapter(Context context, List<AppStoreClassfyEntry> datas, View.OnClickListener listener) {
        super(context, datas);
        // layoutId is set after super so the base adapter inflates this layout for each item.
        layoutId = R.layout.item_appstore_classfy;
        clickListener = listener;
    }

    @Override
    protected void convert(HKViewHolder holder, AppStoreClassfyEntry classfyEntry, int position) {
        View root = holder.findView(R.id.root_appstore_classfy);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // For example, a 1080px-wide screen at density 3 gives 10dp = 30px, so each cell is (1080
        // - 60) / 4 = 255px.
        params.width = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 10f) * 2) / 4;
        root.setLayoutParams(params);
        GlideImageLoader.loadImageWithPlaceholder(context, classfyEntry.app_icon_url, (ImageView) holder.findView(R.id.iv_appstore_classfy));
        holder.setText2(R.id.tv_appstore_classfy, classfyEntry.name);
        // Re-tagged on every bind, so a reused view always reports its current position.
        root.setTag(position);
        root.setOnClickListener(clickListener);
    }
}
