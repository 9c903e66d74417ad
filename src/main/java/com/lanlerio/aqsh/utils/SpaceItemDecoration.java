/*
 * Grid spacing that puts horizontalSpacing to the left of each item and the same amount below it.
 */
package com.lanlerio.aqsh.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;
    private int spanCount;

    public SpaceItemDecoration(int horizontalSpacing, int spanCount) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = horizontalSpacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = horizontalSpacing;
        outRect.bottom = verticalSpacing;
        int pos = parent.getChildLayoutPosition(view);
        // Positions that start a row get no left gap; with spanCount 3 these are positions 0, 3
        // and 6.
        if (pos % spanCount == 0){
            outRect.left = 0;
        }

    }
}
