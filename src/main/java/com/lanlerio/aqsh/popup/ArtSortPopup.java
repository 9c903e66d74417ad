/*
 * Shows a small drop-down under the anchor view with two text options, inflated fresh on each
 * call. Tapping either option closes the popup and then hands the tapped view to the caller's
 * listener, so the caller can tell the options apart by view id.
 */
package com.lanlerio.aqsh.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlerio.dawoodwatches.R;

public class ArtSortPopup {

    public static void show(View v, Context context, View.OnClickListener cList){

        final PopupWindow pw = new PopupWindow(context);
        pw.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(true);
        // A fully transparent colour is set, so only the inflated layout is visible around the
        // options.
        pw.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Inflated without a parent, so layout parameters on the layout's root are not applied.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_change_art_sx, null);

        TextView tvByTime = contentView.findViewById(R.id.tv_art_sx_by_time);
        TextView tvByRead = contentView.findViewById(R.id.tv_art_sx_by_read);
        tvByTime.setText(R.string.baby_card);
        tvByRead.setText(R.string.device_interact);
        tvByTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before forwarding means the popup is already closed when the caller's
                // listener runs.
                pw.dismiss();
                cList.onClick(v);
            }
        });

        tvByRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                cList.onClick(v);
            }
        });

        pw.setContentView(contentView);

        // Passing 0 for both is an UNSPECIFIED spec of size 0, so the content takes its natural
        // width and height.
        contentView.measure(0,0);
        pw.showAsDropDown(v);
    }
}
