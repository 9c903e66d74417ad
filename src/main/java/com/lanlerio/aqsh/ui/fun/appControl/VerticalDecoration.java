/*
 * Adds spacing pixels above each RecyclerView item except the one at layout position 0, so gaps
 * appear only between items and not above the first.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public VerticalDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        if (parent.getChildLayoutPosition(view) == 0)
            outRect.top = 0;
    }
}
