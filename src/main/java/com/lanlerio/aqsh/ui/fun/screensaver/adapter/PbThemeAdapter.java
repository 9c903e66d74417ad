/*
 * Binds a row of five theme thumbnails and highlights the selected one. The item strings are never
 * read: position alone picks the image from themeImages and is compared with selectedIndex for the
 * highlight. Each thumbnail gets its position as its tag plus the shared click listener, so the
 * owning screen reads the tag, updates selectedIndex and redraws. The list must hold at most five
 * items, or themeImages[position] goes out of range.
 */
package com.lanlerio.aqsh.ui.fun.screensaver.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

/**
 * 主题列表适配器
 *
 */

public class PbThemeAdapter extends BaseHKAdapter<String> {

    private View.OnClickListener clickListener;

    /**
     * 当前应用的主题
     */
    private int selectedIndex;

    private int[] themeImages = new int[]{R.drawable.icon_pb_theme1, R.drawable.icon_pb_theme2, R.drawable.icon_pb_theme3, R.drawable.icon_pb_theme4, R.drawable.icon_pb_theme5};

    public PbThemeAdapter(Context context, List<String> mDatas, View.OnClickListener clickListener) {
        super(context, mDatas);
        layoutId = R.layout.item_pb_theme;
        this.clickListener = clickListener;
    }

    @Override
    protected void convert(HKViewHolder viewHolder, String item, int position) {
        // The selected thumbnail gets the colorPrimary background and all others get color_FFE6.
        if (selectedIndex == position) {
            viewHolder.findView(R.id.ll_root_pb_theme).setBackgroundResource(R.color.colorPrimary);
        } else {
            viewHolder.findView(R.id.ll_root_pb_theme).setBackgroundResource(R.color.color_FFE6);
        }
        ImageView imageView = (ImageView) viewHolder.findView(R.id.iv_pb_theme);
        imageView.setImageResource(themeImages[position]);
        imageView.setTag(position);
        imageView.setOnClickListener(clickListener);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Setting the index does not redraw anything, so callers must notify the adapter afterwards.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
