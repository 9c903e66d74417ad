/*
 * Row holder that resolves a fixed set of child views once in its constructor, so binding code can
 * use the public fields directly. Fields marked nullable stay null when the inflated layout does
 * not contain that id.
 */
package com.lanlerio.aqsh.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.dawoodwatches.R;

public class ItemHolder extends RecyclerView.ViewHolder {
    public TextView labelView;
    @Nullable
    public ImageView indicatorView;
    public ImageView iconView;
    @Nullable
    public View lineView;
    @Nullable
    public TextView titleView;
    public ViewGroup containerView;
    @Nullable
    public SwitchCompat switchView;

    public ItemHolder(final View view) {
        super(view);

        // Each lookup returns null if the layout lacks the id, including for fields not annotated
        // as nullable.
        titleView = view.findViewById(R.id.data);
        iconView = view.findViewById(com.bytedance.R.id.icon);
        labelView = view.findViewById(R.id.label);
        indicatorView = view.findViewById(R.id.indicator);
        lineView = view.findViewById(R.id.line);
        switchView = view.findViewById(R.id.switch_compat);
        containerView = view.findViewById(R.id.rl_container);
    }

}
