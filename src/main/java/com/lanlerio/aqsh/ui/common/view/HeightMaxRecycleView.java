/*
 * A RecyclerView whose height follows its full content rather than the height its parent offers.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HeightMaxRecycleView extends RecyclerView {
    public HeightMaxRecycleView(Context context) {
        super(context);
    }

    public HeightMaxRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeightMaxRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // The bound fits in the 30 bits a MeasureSpec keeps for size, and AT_MOST lets the list
        // grow to all its rows.
        heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
