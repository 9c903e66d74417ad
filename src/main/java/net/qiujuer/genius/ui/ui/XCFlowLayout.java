/*
 * Lays out children left to right and wraps to a new row when the running width passes the
 * available width. onMeasure pads each child, measures it with no size limit and adds up the rows
 * to get its own height. onLayout then places the children at their measured sizes, top-aligned
 * within each row. Spacing, margin and child padding are static pixel values shared by every
 * instance.
 */
package net.qiujuer.genius.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class XCFlowLayout extends ViewGroup {

    private static int paddingHorizontal = 12;
    private static int paddingVertical = 8;
    private static int margin = 3;
    private static int spacing = 10;

    public XCFlowLayout(Context context) {
        super(context);
    }

    public XCFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XCFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // 流式布局 让children 按照一定的横向宽度  换行来排列

        int childCount = getChildCount();
        int maxWidth = r - l;
        int borderWidth = margin; // XCFlowLayout 左右外边距
        int pointX = borderWidth; // 初始的横向坐标
        int row = 1; // 第几行
        int rowTop = spacing;
        int rowHeight = 0;

        for (int i = 0; i < childCount; i++) {

            // pointX ends as this child's right edge. Each row sits below the row above by that
            // row's tallest child plus spacing, starting at row 1.
            android.widget.TextView childView = (android.widget.TextView) getChildAt(i); // child textview

            // Every child must be an android.widget.TextView, or the cast above throws
            // ClassCastException; sizes come from the preceding onMeasure.
            int measuredWidth = childView.getMeasuredWidth();
            int measuredHeight = childView.getMeasuredHeight();

            pointX += measuredWidth + spacing;

            // On a wrap, the row top drops by the finished row's tallest child plus spacing, and
            // pointX restarts at the child's right edge after the margin, so the child starts at x
            // = 3.
            if (pointX > maxWidth) {
                pointX = measuredWidth + borderWidth;
                row++;
                rowTop += rowHeight + spacing;
                rowHeight = 0;
            }
            rowHeight = Math.max(rowHeight, measuredHeight);

            int pointY = rowTop + measuredHeight;

            // The first child's pointX includes a trailing spacing, which is removed here: a width
            // of 50 gives pointX 3 + 50 + 10 = 63 and a span from 3 to 53.
            if (i == 0) {
                childView.layout(pointX - measuredWidth - spacing,
                        pointY - measuredHeight, pointX - spacing, pointY);
            } else {
                childView.layout(pointX - measuredWidth,
                        pointY - measuredHeight, pointX, pointY);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int borderwidth = margin * 2; // XCFlowLayout 左右外边距
        int width = MeasureSpec.getSize(widthMeasureSpec) - borderwidth; // view 最大的宽度
        int childCount = getChildCount();
        int totalWidth = 0;
        int row = 1;
        int height = 0;
        int rowTop = spacing;
        int rowHeight = 0;

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            // This padding replaces any the child had, and measure(0, 0) passes UNSPECIFIED specs,
            // so a child's size is not limited by the row width.
            child.setPadding(paddingHorizontal, paddingVertical,
                    paddingHorizontal, paddingVertical);
            child.measure(0, 0);
            int measuredWidth = child.getMeasuredWidth();
            int measureHeight = child.getMeasuredHeight();
            totalWidth += measuredWidth + spacing;
            if (totalWidth > width) {
                row++;
                totalWidth = measuredWidth;
                rowTop += rowHeight + spacing;
                rowHeight = 0;
            }
            rowHeight = Math.max(rowHeight, measureHeight);
            // Height is spacing plus each row's tallest child, with spacing between rows: three
            // rows of 40 px give 150. No children gives 0.
            height = rowTop + rowHeight;
        }
        // The measured width is the offered size minus both margins, whatever the width mode.
        setMeasuredDimension(width, height);
    }
}
