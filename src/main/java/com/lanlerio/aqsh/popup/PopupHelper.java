/*
 * Holds the content and window settings for one PopupWindow and pushes them onto it.
 * PopupParams.apply is the single entry point, run in a fixed order: title, then content, then
 * size, outside touch, optional dim and optional animation. The title must be stored before the
 * content is set, because inflateContent copies it into a tv_tab_title view only at that moment.
 * setWindowAlpha changes the host window, so the context must be an Activity.
 */
package com.lanlerio.aqsh.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlerio.dawoodwatches.R;

class PopupHelper {
    private Context context;
    private PopupWindow popupWindow;
    private Window window;
    /**
     * Package-visible so CommonPopup can measure this view and read its size.
     */
    View contentView;
    private String title;
    private int layoutRes;
    private View customView;

    PopupHelper(Context context, PopupWindow popupWindow) {
        this.context = context;
        this.popupWindow = popupWindow;
    }

    /**
     * A layout resource wins over a custom view; if neither is set, the previous content view is
     * kept.
     */
    private void inflateContent() {
        if (layoutRes != 0) {
            contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        } else if (customView != null) {
            contentView = customView;
        }

        // The title is silently skipped when the content has no view with id tv_tab_title.
        if(!TextUtils.isEmpty(title)){
            TextView tvTitle = contentView.findViewById(R.id.tv_tab_title);
            if (tvTitle != null)
                tvTitle.setText(title);
        }
        popupWindow.setContentView(contentView);
    }

    public void setLayoutResource(int layoutResource) {
        customView = null;
        layoutRes = layoutResource;
        inflateContent();
    }

    public void setCustomView(View view) {
        customView = view;
        layoutRes = 0;
        inflateContent();
    }

    /**
     * An UNSPECIFIED spec of size 0 lets the view report its natural size through getMeasuredWidth
     * and getMeasuredHeight.
     */
    public static void measureView(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    private void applyAnimationStyle(int style) {
        popupWindow.setAnimationStyle(style);
    }

    private void applyOutsideTouchable(boolean flag) {
        // A transparent background is set together with the outside-touch flag.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(flag);
        // Focus follows the same flag, so a popup that closes on outside touch also takes focus.
        popupWindow.setFocusable(flag);
    }

    private void setTitle(String title){
        this.title = title;
    }

    private void applySize(int width, int height) {
        // For example, (300, 0) fails this check, and both dimensions become WRAP_CONTENT.
        if (width != 0 && height != 0) {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    void setWindowAlpha(float bgAlpha) {
        // The cast throws ClassCastException when the context is not an Activity.
        Activity activity = (Activity) context;
        window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        // This is an exact float compare: 1.0f clears FLAG_DIM_BEHIND, and any other value, such
        // as 0.5f, adds it.
        if (bgAlpha == 1.0f) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

    /**
     * A plain staging object filled by CommonPopup.Builder; nothing is applied until apply() runs.
     */
    static class PopupParams {
        public Context context;
        public View customView;
        public int layoutRes;
        public String title;
        public int width;
        public int height;
        /**
         * No builder method sets this, so it stays 0.
         */
        public int yOffset = 0;
        /**
         * Defaults to true, so popups close on outside touch unless told otherwise.
         */
        public boolean outsideTouchable = true;
        /**
         * Used only when alphaEnabled is true.
         */
        public float alpha;
        public boolean alphaEnabled;
        public boolean animationEnabled;
        public int animationStyle;

        public PopupParams(Context context) {
            this.context = context;
        }

        public void apply(PopupHelper helper) {
            if(!TextUtils.isEmpty(title)){
                helper.setTitle(title);
            }
            // The custom view is checked first here, but each helper setter clears the other
            // source, so only one source is ever active.
            if (customView != null) {
                helper.setCustomView(customView);
            } else if (layoutRes != 0) {
                helper.setLayoutResource(layoutRes);
            } else {
                // The exception is thrown before any size, touch, dim or animation is applied.
                throw new IllegalArgumentException("PopupView's contentView is null");

            }
            helper.applySize(width, height);
            helper.applyOutsideTouchable(outsideTouchable);
            // The dim is applied at build time, so the window stays dimmed until dismiss() resets
            // it.
            if (alphaEnabled)
                helper.setWindowAlpha(alpha);
            if (animationEnabled)
                helper.applyAnimationStyle(animationStyle);
        }
    }
}
