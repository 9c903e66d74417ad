package com.lanlerio.aqsh.ui.fun.rtosbp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.aqsh.data.entity.RtosBpEntry;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;

import java.util.List;

/**
 * Binds rows of the dial list with an image, a name and a status button. Status -1 means
 * available: the button is enabled with a "use" label, the click listener and the row position as
 * its tag. Status 0 shows changing text and status 1 shows in-use text, both with the button
 * disabled.
 */
public class RtosBpAdapter extends BaseHKAdapter<RtosBpEntry> {

    private View.OnClickListener clickListener;

    public RtosBpAdapter(Context context, List<RtosBpEntry> data, View.OnClickListener listener) {
        super(context, data);
        this.layoutId = R.layout.item_rtos_bp;
        this.clickListener = listener;
    }

    @Override
    protected void convert(HKViewHolder holder, RtosBpEntry data, int position) {
        GlideImageLoader.loadImageWithDefaults(context, data.render_img_path,  (ImageView)holder.findView(R.id.iv_rtos_bp));
        holder.setText2(R.id.tv_name_rtos_list, data.bp_name);

        TextView textView = (com.lanlerio.library.ui.widget.TextView) holder.findView(R.id.tv_bp_status);
        // Any status other than -1 disables the button. A value other than 0 or 1 leaves the text
        // from an earlier bind.
        if(data.status != -1) {
            textView.setEnabled(false);
            if (data.status == 0) {
                textView.setText(R.string.rtos_bp_changeing);
            } else if (data.status == 1) {
                textView.setText(R.string.rtos_bp_useing);
            }
        } else {
            textView.setEnabled(true);
            textView.setText(R.string.rtos_bp_use);
            // The tag and listener are set only in this branch. A recycled disabled button may
            // keep an old listener, but a disabled view does not take taps.
            textView.setTag(position);
            textView.setOnClickListener(clickListener);
        }
    }
}
