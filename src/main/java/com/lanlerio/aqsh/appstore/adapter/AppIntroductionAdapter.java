/*
 * A ViewPager adapter that pages through an app's introduction images, one inflated image view per
 * page. The images are loaded with Glide, using failure and default drawables. addIcons appends
 * entries, drops every icon whose icon_type is "0" from the whole list, and then notifies the
 * pager. Each page's root view is both the object that instantiateItem returns and the key that
 * isViewFromObject compares, and destroyItem removes that same view from the container.
 */
package com.lanlerio.aqsh.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppIntroductionAdapter extends PagerAdapter {
    private Context context;
    /**
     * Never null, since the constructor creates it; the null check in getCount never triggers.
     */
    private List<AppInfoModel.Icons> icons;

    public AppIntroductionAdapter(Context context) {
        this.context = context;
        icons = new ArrayList<>();
    }

    /**
     * The filter runs over the whole list after the append, so icons added earlier are checked
     * again. A null or empty argument adds nothing, but the pager is still notified.
     */
    public void addIcons(List<AppInfoModel.Icons> icons) {
        if (icons != null && icons.size() > 0) {
            this.icons.addAll(icons);
            Iterator<AppInfoModel.Icons> iterator = this.icons.iterator();
            while (iterator.hasNext()) {
                AppInfoModel.Icons icon = iterator.next();
                if ("0".equals(icon.icon_type)) {
                    iterator.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return icons != null ? icons.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and then added to the container by hand, because a pager page
        // must be attached in instantiateItem and returned as the page key.
        View rootView = LayoutInflater.from(context).inflate(R.layout.act_app_store_app_detail_viewpager_item, null);
        ImageView mImageView = (ImageView) rootView.findViewById(R.id.act_app_store_app_detail_viewpager_item_iv);
        AppInfoModel.Icons icon = icons.get(position);
        if (icon != null) {
            GlideImageLoader.loadImage(context, icon.icon_url, mImageView, null, R.drawable.aio_image_fail_round, R.drawable.aio_image_default);
        }
        container.addView(rootView);
        return rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
