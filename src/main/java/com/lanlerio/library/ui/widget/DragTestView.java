/*
 * Lets the user drag this layout by touch. onMeasure caches the view size and, when a context was
 * stored, the screen size. onTouchEvent records the touch-down point. On each move beyond a 10px
 * slop, it repositions the view with layout() so the grabbed point stays under the finger, clamped
 * to the screen when the screen size is known.
 */
package com.lanlerio.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.util.log.LogHelper;

public class DragTestView extends RelativeLayout {
    /**
     * Assigned only by the single-argument constructor. When it is null, onMeasure leaves
     * screenWidth and screenHeight at 0 and dragging is not clamped.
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

    public DragTestView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * Looks up the platform status_bar_height dimension by name. If the lookup returns 0,
     * getDimensionPixelSize throws Resources.NotFoundException.
     */
    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
        );

        return getResources().getDimensionPixelSize(resourceId);
    }
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = getMeasuredWidth();
        this.measuredHeight = getMeasuredHeight();
        if (context != null) {
            this.screenWidth = ScreenUtils.getScreenWidth(context);
            this.screenHeight = ScreenUtils.getScreenHeight(context);
        }
    }
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event while enabled consumes ACTION_DOWN, which is what lets
        // the view receive the following move events.
        super.onTouchEvent(event);
        if (isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
                case MotionEvent.ACTION_UP:
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                {
                    // Event coordinates are relative to this view, which moves with each layout()
                    // call. So the offset from the down point is exactly how far the view must
                    // shift to keep the finger on the same spot.
                    float dx = event.getX() - this.downX;
                    float dy = event.getY() - this.downY;

                    // Moves of 10px or less on both axes are ignored, so a tap does not nudge the
                    // view.
                    if (Math.abs(dx) > 10.0f || Math.abs(dy) > 10.0f) {
                        this.isDraging = true;
                        int left = (int) (dx + getLeft());
                        int right = left + this.measuredWidth;
                        int top = (int) (dy + getTop());
                        int bottom = top + this.measuredHeight;
                        LogHelper.info("1Drag,l:" + left + ",t:" + top + ",r:" + right + ",b:" + bottom);

                        // Keep the view inside the screen once its size is known
                        if (this.screenWidth != 0 && this.screenHeight != 0) {
                            if (left < 0) {
                                left = 0;
                                right = 0 + this.measuredWidth;
                            } else if (right > this.screenWidth) {
                                right = this.screenWidth;
                                left = this.screenWidth - this.measuredWidth;
                            }

                            if (top < 0) {
                                top = 0;
                                bottom = 0 + this.measuredHeight;
                            } else if (bottom > this.screenHeight) {
                                bottom = this.screenHeight;
                                top = this.screenHeight - this.measuredHeight;
                            }
                        }

                        // layout() sets the position directly rather than through layout params,
                        // so a later layout pass of the parent can put the view back.
                        layout(left, top, right, bottom);
                    }
                }
                break;
                case MotionEvent.ACTION_DOWN:
                    this.isDraging = false;
                    this.downX = event.getX();
                    this.downY = event.getY();
                    break;
                default:
                    break;
            }
            return true;
        }

        return false;
    }
}
