/*
 * Reserves a strip below each item equal to the divider's intrinsic height and draws the divider
 * there, across the parent's width minus its padding. When no divider is passed in, the theme's
 * android:listDivider is used. If the divider is null, nothing is offset or drawn.
 */
package com.lanlerio.aqsh.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalItemDecoration extends RecyclerView.ItemDecoration{

    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    public VerticalItemDecoration(Context context){
        this(context, null);
    }

    public VerticalItemDecoration(Context context, Drawable divider){
        if(divider == null){
            // A theme that defines no listDivider leaves divider null, which turns off both the
            // offsets and the drawing below.
            TypedArray a = context.obtainStyledAttributes(DIVIDER_ATTRS);
            this.divider = a.getDrawable(0);
            a.recycle();
        }else
            this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // outRect.set overwrites anything super set, leaving only a bottom offset.
        if(divider!=null)
            outRect.set(0, 0 , 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if(divider == null) return;
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childSize = parent.getChildCount();
        for(int i=0;i<childSize;i++){
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            // The divider starts just below the child's bottom margin, taken from its laid-out
            // position.
            int top = child.getBottom()  + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            // Skips the last child by child index, which is the last attached view and not
            // necessarily the last adapter item.
            if(i == childSize - 1) continue;//去除屏幕上最后一个view的分隔线
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
