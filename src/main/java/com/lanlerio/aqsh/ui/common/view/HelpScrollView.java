/*
 * Draws an arrow image at the top-left of the scroll view's canvas and a dashed vertical line down
 * from just below the arrow's centre. The view depends on XML inflation: onFinishInflate caches
 * the first child, loads the arrow and sets up the dashed paint, and onDraw reads all three. The
 * line's length follows the height of that child's own first child and is worked out again on
 * every draw.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;

/**
 * 顶部绘制帮助箭头，并在其下方绘制虚线的ScrollView
 */

public class HelpScrollView extends ScrollView {

    /**
     * Loaded in onFinishInflate, and onDraw uses it without a null check, so it must be set before
     * the first draw.
     */
    private Drawable arrowDrawable;
    /**
     * Starts in dp and is converted to px, but the value that reaches the dash pattern is the 100
     * assigned just before it is built.
     */
    private int lineLength = 5;
    /**
     * Given in dp here and converted to px in onFinishInflate before the paint takes it.
     */
    private int strokeWidth = 2;

    private final Paint linePaint = new Paint();
    public LinearLayout contentLayout;

    public HelpScrollView(Context context) {
        this(context, null);
    }

    public HelpScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelpScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are reset to the intrinsic size at the origin on each draw, so the arrow sits at
        // the canvas's top-left corner.
        arrowDrawable.setBounds(0,0,arrowDrawable.getIntrinsicWidth(),arrowDrawable.getIntrinsicHeight());
        arrowDrawable.draw(canvas);
        int b = arrowDrawable.getBounds().bottom;
        int l = arrowDrawable.getBounds().centerX();
        // Px gap between the arrow's bottom and the start of the dashes; for example, arrow bottom
        // 60 and child height 300 give a line from y=80 to y=360.
        int offset = 20;
        canvas.drawLine(l, b + offset, arrowDrawable.getBounds().centerX(),
                b + contentLayout.getChildAt(0).getHeight(), linePaint);//以第一个子控件的高度作为虚线长度
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Requires the single child to be a LinearLayout with at least one child of its own,
        // because onDraw measures that grandchild's height.
        this.contentLayout = ((LinearLayout) this.getChildAt(0));
        this.arrowDrawable = getResources().getDrawable(R.drawable.help_arrow);
        this.lineLength = ScreenUtils.dp2px(getContext(), lineLength);
        this.strokeWidth = ScreenUtils.dp2px(getContext(), strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(strokeWidth);
        lineLength = 100;
        // The pattern draws a 40 px dash and leaves a 100 px gap, starting at phase 0.
        PathEffect effects = new DashPathEffect(new float[]{40, lineLength}, 0);//虚线
        linePaint.setPathEffect(effects);

    }
}
