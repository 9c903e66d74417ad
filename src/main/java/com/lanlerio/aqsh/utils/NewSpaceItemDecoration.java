/*
 * Item decoration that adds a fixed space around RecyclerView items, using a linear, grid or
 * staggered-grid rule chosen by the layout type passed in. getItemOffsets reads the span count
 * from the parent's layout manager on every call and stores it in a field that the grid and
 * staggered helpers then use.
 */
package com.lanlerio.aqsh.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class NewSpaceItemDecoration extends RecyclerView.ItemDecoration{
    private int space;//设置的间距值
    private int headerCount;//头部个数
    private boolean vertical;
    private int spanCount;
    private int layoutType;//布局类型：0：线性布局 1：GridView 2：StaggeredGridView


    public NewSpaceItemDecoration(int space, boolean vertical, int typeLayout) {
        this(space, 0, vertical,typeLayout);
    }

    public NewSpaceItemDecoration(int space, int headerCount, boolean vertical, int typeLayout) {
        super();
        this.space = space;
        this.headerCount = headerCount;
        this.vertical = vertical;
        this.layoutType = typeLayout;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        switch (layoutType) {
            case 0:
                applyLinearOffsets(outRect, view, parent, state);
                break;
            case 1:
                // The cast requires a GridLayoutManager when type 1 is given. A type other than 0,
                // 1 or 2 leaves outRect untouched.
                spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
                applyGridOffsets(outRect, view, parent, state);
                break;
            case 2:
                 spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
                applyStaggeredOffsets(outRect, view, parent, state);
                break;
        }
    }

    //对线性RecyclerView 设置间距
    private void applyLinearOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        //对第一个item设置上间距
        int position = parent.getChildLayoutPosition(view);
        // Only the first item gets top space, while every item gets bottom space, so each gap
        // between items is exactly space.
        if (position == 0) {
            outRect.top = space;
        } else {
            outRect.top = 0;
        }
    }

    //对GridView设置间距
    private void applyGridOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); //获得itemView 所在的位置
        position = position - headerCount;//把头部去除后的位置

        // Once the headers are subtracted, -headerCount corresponds to adapter position 0.
        if (headerCount != 0 && position == -headerCount) {//头部不设置间距
            return;
        }
        // Vertical example with space 30 and 3 columns: columns 0, 1 and 2 get left/right of
        // 30/10, 20/20 and 10/30. Every outer edge and inner gap is then 30, and each item gives
        // up the same 40 of width.
        int col = position % spanCount; //获得itemView 所在的列

        //每布满一行动态设置左右边距，col 为第几列
        if (vertical) { //纵向滑动
            // spanCount 为总共的列数
            outRect.left = space - space * col / spanCount; // 计算 每行左间距
            outRect.right = space * (col+1) / spanCount; //计算 每行右间距
            if (position < spanCount) { //只对第一行设置上间距
                outRect.top = space;
            }

            outRect.bottom = space;
        } else {//横向滑动

            // Horizontal example with space 30 and 3 spans: left/right are 0/20, 10/10 and 20/0,
            // which gives inner gaps of 30 and no outer edges.
            outRect.left = space * col / spanCount; // 计算 每列左间距
            outRect.right = space - space * (col+1) / spanCount; // 计算 每列右间距

            if (position >= spanCount) {//第一行之后设置上间距
                outRect.top = space;
            }
        }
    }

    //对StaggeredGridView 设置间距
    private void applyStaggeredOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); //获得itemView 所在的位置
        position = position - headerCount;//把头部去除后的位置

        if (headerCount != 0 && position == -headerCount) {//头部不设置间距
            return;
        }
        int col = position % spanCount;
        // The vertical case uses the same formula as the grid; the horizontal case gives every
        // item space on both its left and right.
        if (vertical) { //纵向滑动
            // spanCount 为总共的列数
            outRect.left = space - space * col / spanCount; // 计算 每行左间距
            outRect.right = space * (col+1) / spanCount; //计算 每行右间距
            if (position < spanCount) { //只对第一行设置上间距
                outRect.top = space;
            }
            outRect.bottom = space;
        } else {//横向滑动
            outRect.right = outRect.left = space;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

}
