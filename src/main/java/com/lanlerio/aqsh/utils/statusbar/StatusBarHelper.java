/*
 * Makes an activity's status bar see-through and places a black overlay of chosen opacity under
 * it. setTranslucentStatusBar is the entry point. It switches the window to draw behind the status
 * bar. Then setStatusBarAlpha either recolours an existing overlay or appends a new StatusBarView
 * sized to the system status bar height. Finally it pushes the optional title view down by that
 * same height.
 */
package com.lanlerio.aqsh.utils.statusbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class StatusBarHelper {

    private static void setStatusBarAlpha(Activity activity, int alpha) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        // the second child of the content view is the status bar overlay added earlier
        if (contentView.getChildCount() > 1) {
            // Color.argb expects alpha in 0..255; for example, 128 gives a half-opaque black and 0
            // leaves the overlay fully clear.
            contentView.getChildAt(1).setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        } else {
            contentView.addView(createStatusBarView(activity, alpha));
        }

    }

    private static StatusBarView createStatusBarView(Activity activity, int alpha) {
        StatusBarView statusView = new StatusBarView(activity);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(activity));
        statusView.setLayoutParams(params);

        statusView.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        return statusView;
    }

    private static int getStatusBarHeight(Context context) {
        // Looks up the framework's own status_bar_height dimension by name, so the overlay and the
        // title margin match the device's real bar height in pixels.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    public static void setTranslucentStatusBar(Activity activity, int alpha, View titleView) {
        // Below KitKat nothing changes: not the window flags, the overlay or the title margin.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);//把状态栏样式改为全透明状态
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setStatusBarAlpha(activity, alpha);
        if (titleView != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            layoutParams.setMargins(0, getStatusBarHeight(activity), 0, 0);
        }

    }
}
