package com.lanlerio.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.util.log.LogHelper;

public class DragTestView extends RelativeLayout {
    /**
     * Only the one-argument constructor stores context. With the others, screenWidth and
     * screenHeight stay 0 and the move is not clamped.
     */
    private Context context;

    //定义手指在 view 中的坐标
    private float downX;
    private float downY;
    private int screenWidth;
    private int screenHeight;
    private int measuredHeight;
    private int measuredWidth;

    private boolean isDraging = false;

    public DragTestView(Context context) {
        super(context);
        this.context = context;
    }

    public DragTestView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DragTestView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
        );

        // getIdentifier returns 0 when the name is absent, and getDimensionPixelSize then throws
        // Resources.NotFoundException.
        return getResources().getDimensionPixelSize(resourceId);
    }
    protected void onMeasure(int paramInt1, int paramInt2) {
        super.onMeasure(paramInt1, paramInt2);
        this.measuredWidth = getMeasuredWidth();
        this.measuredHeight = getMeasuredHeight();
        if (context != null) {
            this.screenWidth = ScreenUtils.getScreenWidth(context);
            this.screenHeight = ScreenUtils.getScreenHeight(context);
        }
    }
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        super.onTouchEvent(paramMotionEvent);
        if (isEnabled()) {
            switch (paramMotionEvent.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                {
                    // Event coordinates are relative to this view, which moves with each layout().
                    // So the delta from the unchanged down point is the shift from the current
                    // position.
                    float f1 = paramMotionEvent.getX() - this.downX;
                    float f2 = paramMotionEvent.getY() - this.downY;

                    // Moves within 10px of the down point are treated as jitter, not a drag.
                    if (Math.abs(f1) > 10.0f || Math.abs(f2) > 10.0f) {
                        this.isDraging = true;
                        int i = (int) (f1 + getLeft());
                        int j = i + this.measuredWidth;
                        int k = (int) (f2 + getTop());
                        int m = k + this.measuredHeight;
                        LogHelper.info("1Drag,l:" + i + ",t:" + k + ",r:" + j + ",b:" + m);

                        // Keep the view inside the screen once its size is known
                        if (this.screenWidth != 0 && this.screenHeight != 0) {
                            if (i < 0) {
                                i = 0;
                                j = 0 + this.measuredWidth;
                            } else if (j > this.screenWidth) {
                                j = this.screenWidth;
                                i = this.screenWidth - this.measuredWidth;
                            }

                            if (k < 0) {
                                k = 0;
                                m = 0 + this.measuredHeight;
                            } else if (m > this.screenHeight) {
                                m = this.screenHeight;
                                k = this.screenHeight - this.measuredHeight;
                            }
                        }

                        layout(i, k, j, m);
                    }
                }
                break;
                case MotionEvent.ACTION_DOWN:
                    this.isDraging = false;
                    this.downX = paramMotionEvent.getX();
                    this.downY = paramMotionEvent.getY();
                    break;
                default:
                    break;
            }
            // Every event is consumed while enabled, so MOVE and UP keep arriving after DOWN.
            return true;
        }

        return false;
    }
}
