/*
 * List adapter with one row per log File, labelled with the file name. Every clickable part of a
 * row gets the same listener, with the row position as its tag. Files ending in .zip show the
 * decompression control. Other files show the indicator when showIndicator is set, and the decrypt
 * text otherwise.
 */
package com.lanlerio.aqsh.main;

import android.content.Context;
import android.view.View;

import com.lanlerio.aqsh.adapter.BaseHKAdapter;
import com.lanlerio.aqsh.adapter.holder.HKViewHolder;
import com.lanlerio.dawoodwatches.R;

import java.io.File;
import java.util.List;

public class LogFileAdapter extends BaseHKAdapter<File> {
    private View.OnClickListener clickListener;
    private boolean showIndicator;

    public LogFileAdapter(Context context, List<File> dataSet, View.OnClickListener clickListener, boolean showIndicator) {
        super(context, dataSet);
        this.layoutId = R.layout.item_log;
        this.clickListener = clickListener;
        this.showIndicator = showIndicator;

    }

    @Override
    protected void convert(HKViewHolder holder, File file, int position) {
        String fileName = file.getName();
        holder.setText2(R.id.label, fileName);

        View root = holder.findView(R.id.rl_root);
        // The row body and the visible action view carry the same position tag, so the listener
        // must tell them apart by view id.
        root.setTag(position);
        root.setOnClickListener(clickListener);

        View indicator = holder.findView(R.id.indicator);

        View decompression = holder.findView(R.id.decompression);
        View tvDecrypt = holder.findView(R.id.tv_decrypt);
        // This check comes first, so .zip wins over showIndicator. The match is case-sensitive.
        if (fileName.endsWith(".zip")) {
            indicator.setVisibility(View.GONE);
            decompression.setVisibility(View.VISIBLE);
            tvDecrypt.setVisibility(View.GONE);

            decompression.setTag(position);
            decompression.setOnClickListener(clickListener);
        } else if (showIndicator) {
            indicator.setVisibility(View.VISIBLE);
            decompression.setVisibility(View.GONE);
            tvDecrypt.setVisibility(View.GONE);

            indicator.setTag(position);
            indicator.setOnClickListener(clickListener);

        } else {

            indicator.setVisibility(View.GONE);
            decompression.setVisibility(View.GONE);
            tvDecrypt.setVisibility(View.VISIBLE);

            tvDecrypt.setTag(position);
            tvDecrypt.setOnClickListener(clickListener);
        }
    }
}
