/*
 * Adds a fixed left gap before each RecyclerView item except the one at layout position 0. The
 * first item therefore sits flush with the list's start edge, and later items are spaced apart.
 */
package com.lanlerio.aqsh.ui.fun.newsportrecord;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public HorizontalItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The value is used as pixels; both screens here pass 16dp already converted with
        // ScreenUtils.dpToPx.
        outRect.left = spacing;
        // no gap before the first item
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.left = 0;
        }
    }
}
