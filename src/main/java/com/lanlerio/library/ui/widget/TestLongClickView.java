/*
 * Detects a touch held for a set time. Touch-down starts a repeating one-second tick on a Handler,
 * and when the tick count reaches requiredClicks the listener's onFinish fires. Lifting or
 * cancelling the touch stops the ticks, resets the count and calls onCancel.
 */
package com.lanlerio.library.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.lanlerio.util.log.LogHelper;

public class TestLongClickView extends View{
    private Runnable tickRunnable;
    private int clickCount;
    private Handler handler;
    private Context context;
    private int requiredClicks = 3;
    /**
     * Every constructor creates handler and tickRunnable.
     */
    public TestLongClickView(Context context) {
        this(context, null);
    }
    public TestLongClickView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }
    public TestLongClickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributes(context,attrs);
        initTicker();
    }
    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
    }
    private void initTicker() {
        // The no-argument Handler binds to the looper of the thread that builds the view, so every
        // tick runs on that thread.
        handler = new Handler();
        tickRunnable = new Runnable() {
            public void run() {
                // The first run happens right at touch-down. With requiredClicks 3, the count is 1
                // at once, 2 after one second and 3 after two seconds; at 3 it resets and onFinish
                // fires.
                clickCount++;
                LogHelper.info("mClickTime:"+clickCount);
                if (clickCount < requiredClicks) {
                    handler.postDelayed(this,1000);
                }
                else {
                    clickCount = 0;
                    // 点击时间达到
                    if (stateListener != null)
                        stateListener.onFinish();
                }

            }
        };
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down event is needed to receive the later up or cancel.
                handler.post(tickRunnable);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Removing the callbacks drops any pending tick. onCancel is called on every up or
                // cancel, even after onFinish has already fired.
                handler.removeCallbacks(tickRunnable);
                clickCount = 0;
                if (stateListener != null)
                    stateListener.onCancel();
                break;
        }
        return false;
    }
    /**
     * Null until set, and both callbacks are skipped while it is null.
     */
    private LongClickStateListener stateListener;
    public void setOnLongClickStateListener(LongClickStateListener listener) {
        this.stateListener = listener;
    }

    public interface LongClickStateListener {
        void onCancel();
        void onFinish();
    }
}
