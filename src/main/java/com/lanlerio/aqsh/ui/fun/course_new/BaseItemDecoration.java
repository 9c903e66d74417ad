/*
 * Draws divider lines around each visible RecyclerView item, painted in onDraw before the items
 * themselves. It first draws horizontal lines across the padded width at each child's bottom and
 * again one child height higher, then a vertical strip just right of each child spanning the
 * padded height. Both directions use the same divider drawable, and its intrinsic height sets the
 * line thickness either way.
 */
package com.lanlerio.aqsh.ui.fun.course_new;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlerio.dawoodwatches.R;

public class BaseItemDecoration extends RecyclerView.ItemDecoration {
    protected Drawable divider;

    public BaseItemDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.item_divider);
    }

    /**
     * Same lines drawn with another divider drawable.
     */
    public BaseItemDecoration(Context context, int dividerRes) {
        divider = context.getResources().getDrawable(dividerRes);
    }

    /**
     * For a child whose right edge is at 300 with no margin and a 2 px divider, the strip covers x
     * 300 to 302 over the full padded height.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

            // Repeats the line one child height higher: bottom 200, height 100 and a 2 px divider
            // give lines at 200–202 and 100–102.
            divider.setBounds(left, top - child.getHeight(), right, bottom - child.getHeight());
            divider.draw(c);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }
}
