/*
 * The builder's one-letter setters only store values in fields, and nothing touches the window
 * until d() runs, so every setter must be called before d(); a later change needs another d(). d()
 * reads the decor view's current system UI flags, adds or clears bits, and writes them back once.
 * It then sizes the status view and sets the keyboard mode.
 */
package com.lanlerio.common.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Immersive status bar for a page: the status bar is made transparent and the layout drawn under
 * it, with a view of the page (the title bar's status view) sized to the status bar's height so the
 * content starts below it. The calls only collect settings; d() applies them to the window.
 * <ul>
 * <li>v(): transparent status bar</li>
 * <li>r(darkFont, alpha): dark status bar icons; where they are not available the status bar is
 * tinted with the given alpha instead, so light icons stay readable</li>
 * <li>a(colorRes): the tint colour for that case (black when not set)</li>
 * <li>s(view): the status view</li>
 * <li>j(enable): resize the window for the soft keyboard</li>
 * <li>d(): apply</li>
 * </ul>
 */
public class ImmersionBar {

    private final Activity activity;
    private boolean transparentStatusBar;
    private boolean darkFont;
    /**
     * d() uses this as an alpha fraction: 0.2 becomes (int)(0.2 * 255) = 51.
     */
    private float statusAlpha;
    /**
     * Colour resource id; 0 means unset, and d() then tints with black.
     */
    private int tintColorRes;
    private View statusBarView;
    private boolean keyboardEnable;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        // getActivity() is null when the fragment is not attached, and d() then returns without
        // doing anything.
        return new ImmersionBar(fragment.getActivity());
    }

    public ImmersionBar v() {
        transparentStatusBar = true;
        return this;
    }

    public ImmersionBar r(boolean darkFont, float statusAlpha) {
        this.darkFont = darkFont;
        this.statusAlpha = statusAlpha;
        return this;
    }

    public ImmersionBar a(int colorRes) {
        this.tintColorRes = colorRes;
        return this;
    }

    public ImmersionBar s(View statusBarView) {
        this.statusBarView = statusBarView;
        return this;
    }

    public ImmersionBar j(boolean keyboardEnable) {
        this.keyboardEnable = keyboardEnable;
        return this;
    }

    public void d() {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // Starts from the flags already on the decor view, so bits set elsewhere are kept.
        int uiFlags = decorView.getSystemUiVisibility();
        if (transparentStatusBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // These layout flags let the content extend under the status bar; the status view then
            // supplies the gap at the top.
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            int statusColor = Color.TRANSPARENT;
            // Below Android M the light-status-bar flag does not exist, so dark icons cannot be
            // shown and a tinted bar keeps the white icons readable instead. Example: alpha 0.2
            // with no colour set gives argb(51, 0, 0, 0).
            if (darkFont && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                int tint = tintColorRes != 0 ? ContextCompat.getColor(activity, tintColorRes) : Color.BLACK;
                statusColor = Color.argb((int) (statusAlpha * 255), Color.red(tint), Color.green(tint), Color.blue(tint));
            }
            window.setStatusBarColor(statusColor);
        }
        // Runs even without v(), so r() alone still changes the icon colour on M and later.
        // Clearing the flag when darkFont is false undoes an earlier dark setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkFont) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                uiFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decorView.setSystemUiVisibility(uiFlags);

        if (statusBarView != null) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            if (params != null) {
                // The status view must already have layout params, that is, sit inside a layout;
                // otherwise its height is left unchanged.
                params.height = getStatusBarHeight();
                statusBarView.setLayoutParams(params);
            }
        }
        if (keyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private int getStatusBarHeight() {
        // Looks up the platform's own dimension by name and returns 0 when it is not found, which
        // leaves the status view with no height.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
