/*
 * Detects the soft keyboard from changes in the visible window height, and hides the keyboard or
 * emoji panel on request. listenForLayoutChanges reports height drops and rises to the listener.
 * The showing flags are static, shared by every instance, and changed only through their setters,
 * so callers must keep them current. addTouchContainer installs the overlay, which calls back into
 * isTouchBelowFocus, hideKeyboard and hidePanel. It hands over the listener set at that moment, so
 * setListener should come first.
 */
package com.lanlerio.aqsh.ui.fun.chat.chatmessage.keySoft;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    private KeyboardCallback listener;

    private static boolean keyboardShowing;
    private static boolean panelShowing;


    private static int defaultKeyboardHeight = KeyboardMetrics.getKeyboardHeight();
    /**
     * Baseline visible height in pixels; 0 means no layout has been measured yet.
     */
    private int lastWindowHeight;


    public void listenForLayoutChanges(Activity activity) {
        //窗口根层级的布局
        final View decorView = activity.getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        //监听软键盘打开和关闭
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //可视区域尺寸
                decorView.getWindowVisibleDisplayFrame(r);
                //可视区域高度
                int nowWindowHeight = r.height();
                // The first layout only records the baseline, so the starting window size fires no
                // event.
                if (lastWindowHeight == 0) {
                    lastWindowHeight = nowWindowHeight;
                    return;
                }
                if (lastWindowHeight == nowWindowHeight) {
                    return;
                }
                // Changes of 200 pixels or less neither fire an event nor move the baseline, so
                // small steps add up: from 1800, a drop to 1700 does nothing, then 1550 is 250
                // below 1800 and reports a keyboard of 250.
                if (lastWindowHeight - nowWindowHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(lastWindowHeight - nowWindowHeight);
                        listener.onKeyboardSizeChanged();
                    }
                    lastWindowHeight = nowWindowHeight;
                } else if(nowWindowHeight - lastWindowHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden();
                    }
                    lastWindowHeight = nowWindowHeight;
                }
            }
        });
    }

    public void addTouchContainer(Activity activity) {

        //声明一个viewGroup(布局)
        ViewGroup container = new CloseKeyboardOnOutsideContainer(activity);
        ((CloseKeyboardOnOutsideContainer) container).setCallbacks(listener, this);
        //手动新增一个viewGroup到activity中(创建了一个布局)
        activity.addContentView(container, new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hidePanel(KeyboardCallback listener) {
        if (listener != null) {
            //隐藏表情面板
            listener.setPanelVisible(false, true);
        }
    }

    public void hideKeyboard(View v) {
        if (v == null ) {
            return;
        }
        // A view with no window token is not attached to a window, so there is nothing to hide and
        // the call does nothing.
        IBinder windowToken = v.getWindowToken();
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    public boolean getPanelShowing() {
        return panelShowing;
    }

    public boolean getKeyboardShowing() {
        return keyboardShowing;
    }

    public boolean isTouchBelowFocus(Activity activity, int y) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            return false;
        }
        int[] location = new int[2];
        currentFocus.getLocationOnScreen(location);
        // True when y lies above the top edge of the focused view in screen coordinates; false
        // when nothing has focus.
        return (y < location[1]);
    }

    public void setPanelShowing(boolean panelShowing) {
        KeyboardHelper.panelShowing = panelShowing;
    }

    public void setKeyboardShowing(boolean keyboardShowing) {
        KeyboardHelper.keyboardShowing = keyboardShowing;
    }

    public void setListener(KeyboardCallback listener) {
        this.listener = listener;
    }

    public void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Shows the keyboard if it is hidden and hides it if it is shown.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setSoftInputMode(Activity activity, int mode) {
        if (activity.isFinishing()) return;
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // The attributes are written back only when the mode differs, so an unchanged mode leaves
        // the window as it is.
        if (layoutParams.softInputMode != mode) {
            layoutParams.softInputMode = mode;
            activity.getWindow().setAttributes(layoutParams);
        }
    }
}
