/*
 * Binds dial cards that show a rendered image and a name. Tapping a card resolves the "dialDetail"
 * route and starts it with the dial entity as the "PARAM" extra. DialAllClassAdapter uses it for
 * the nested grid inside each class row.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.DialEntity;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

public class DialClassChildAdapter extends BaseHKAdapter<DialEntity> {
    public DialClassChildAdapter(Context context, List<DialEntity> data) {
        super(context, data);
        this.layoutId = R.layout.item_dial_market_info;
    }

    @Override
    protected void convert(HKViewHolder holder, final DialEntity data, int position) {
        GlideImageLoader.loadImageWithDefaults(context, data.render_img_path, (ImageView) holder.findView(R.id.item_dial_market_iv_dial));
        holder.setText2(R.id.item_dial_market_tv_name, data.bp_name);
        holder.findView(R.id.item_bp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = Routers.resolve(context, "SecurityGuard://dialDetail");
                // The entity is passed as an intent extra, which compiles only if DialEntity is
                // Serializable or Parcelable.
                intent.putExtra("PARAM", data);
                context.startActivity(intent);
            }
        });
    }
}
