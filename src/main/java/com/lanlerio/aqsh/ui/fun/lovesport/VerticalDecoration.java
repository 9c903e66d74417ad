/*
 * Adds a fixed top gap, in pixels, above every RecyclerView item except the one at layout position
 * 0, so gaps appear only between items.
 */
package com.lanlerio.aqsh.ui.fun.lovesport;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public VerticalDecoration(int verticalSpacing) {
        spacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With four rows and 12dp spacing, this gives three 12dp gaps and nothing above the first
        // row.
        outRect.top = spacing;
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = 0;
        }
    }
}
