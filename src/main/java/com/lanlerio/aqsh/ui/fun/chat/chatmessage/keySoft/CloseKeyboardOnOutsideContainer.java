/*
 * Full-screen overlay that, on a touch down while the keyboard or emoji panel is open, hides them
 * if the touch lies above the focused view. It reads state through a KeyboardHelper whose flags
 * are static, so a helper it creates for itself still sees the shared state.
 * KeyboardHelper.addTouchContainer builds it and passes in the listener that hidePanel uses.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage.keySoft;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CloseKeyboardOnOutsideContainer extends FrameLayout  {

    private Activity activity;
    private KeyboardCallback listener;
    private KeyboardHelper helper;

    public CloseKeyboardOnOutsideContainer(Activity activity) {
        this(activity, null);
        // activity is set only here; the other constructors leave it null, and dispatchTouchEvent
        // reads it to find the focused view.
        this.activity = activity;
    }
    public CloseKeyboardOnOutsideContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CloseKeyboardOnOutsideContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

    }

    public void setCallbacks(KeyboardCallback listener, KeyboardHelper helper) {
        this.listener = listener;
        this.helper = helper;
    }

    /**
     * 监听软键盘在空白的点击事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (helper == null) {
            helper = new KeyboardHelper();
        }
        boolean keyboardShowing = helper.getKeyboardShowing();
        boolean panelShowing = helper.getPanelShowing();
        if (keyboardShowing || panelShowing) {
            // Only the down event is checked, so the move and up events of the same gesture do not
            // trigger hiding.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int y = (int) event.getY();
                //当点击在焦点控件上方并且输入法或表情包键盘打开的时候，隐藏输入法和表情包键盘
                boolean touchBelowFocus = helper.isTouchBelowFocus(activity, y);
                if (touchBelowFocus) {
                    if (keyboardShowing) {
                        View currentFocus = activity.getCurrentFocus();
                        helper.hideKeyboard(currentFocus);
                    }
                    if (panelShowing) {
                        helper.hidePanel(listener);
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }


}
