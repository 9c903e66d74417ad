/*
 * A RelativeLayout that, while its interrupt flag is on, reads raw touch coordinates and turns a
 * short, quick press into a tap callback instead of passing the release to its children. A press
 * counts only if the finger lifts within 250 ms, because a delayed task clears the recorded down
 * point, and moves less than slop on both axes. As a Checkable it sends the checked value to its
 * own selected state and to each direct RadioButton child. With the flag off, touches pass
 * straight through and the recorded points are reset.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.util.log.LogHelper;

public class RelativeLayoutEx extends RelativeLayout implements Checkable{

    /**
     * SlidingMenu sets this to its menuOpened value, so taps are intercepted only while its menu
     * is open.
     */
    private boolean interrupt = false;
    private OnTapListener clickListener;
    /**
     * -1 means no pending press; otherwise these hold raw screen coordinates.
     */
    private int downX = -1;
    private int downY = -1;
    private int upX = -1;
    private int upY = -1;
    /**
     * Computed once per instance after the superclass constructor has set the context, so
     * getContext is usable here; 10 dp.
     */
    private int slop = ScreenUtils.dp2px(getContext(), 10);

    @Override
    public boolean isChecked() {
        // Always reports unchecked, so toggle always calls setChecked(true).
        return false;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public boolean isInterrupt() {
        return interrupt;
    }

    public void setInterupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutEx(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isInterrupt()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    // For example, a press down at 0 ms and up at 300 ms finds downX already -1,
                    // fails the check, and the release goes to the children.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            downX = -1;
                            downY = -1;
                        }
                    }, 250);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Movement does not cancel a press; only the release point decides whether it
                    // is a tap.
                    if (ev.getRawX() - downX > slop || ev.getRawY() - downY > slop) {

                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (downX >= 0 && downY >= 0) {
                        upX = (int) ev.getRawX();
                        upY = (int) ev.getRawY();
                        // Counts as a tap when the movement along both axes, in either direction,
                        // is under slop. The event is then consumed and never reaches the
                        // children.
                        if (Math.abs(upX - downX) < slop && Math.abs(upY - downY) < slop) {
                            LogHelper.print("点击事件");
                            if (clickListener != null)
                                clickListener.onTap(this);
                            return true;
                        }
                    }
                    // Any release that is not a tap clears the points and still reaches the
                    // children through normal dispatch.
                    downX = -1;
                    downY = -1;
                    upX = -1;
                    upY = -1;
                    break;
            }
        } else {
            // While the flag is off, nothing is recorded, so a press begun in that state can never
            // complete a tap.
            downX = -1;
            downY = -1;
            upX = -1;
            upY = -1;
        }

        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void setChecked(boolean checked) {
        // Only direct RadioButton children are reached; nested ones keep their own state.
        setSelected(checked);
        for(int i = 0; i < getChildCount(); i++) {
            if(getChildAt(i) instanceof RadioButton) {
                ((RadioButton)(getChildAt(i))).setChecked(checked);
            }
        }
    }

    /**
     * Called only while interrupt is on and a release qualifies as a tap.
     */
    public void setClickListener(OnTapListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnTapListener {
        /**
         * 拦截状态下，抬起手指并判定为点击时回调
         */
        public void onTap(RelativeLayoutEx view);
    }
}
