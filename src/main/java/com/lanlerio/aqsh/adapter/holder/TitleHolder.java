/*
 * Row holder with no cached views, used for header or title rows.
 */
package com.lanlerio.aqsh.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TitleHolder extends RecyclerView.ViewHolder {

    protected TitleHolder(View itemView) {
        super(itemView);
    }
}
