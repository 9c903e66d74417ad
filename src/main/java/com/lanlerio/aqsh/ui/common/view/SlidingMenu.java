/*
 * A horizontal scroll view used as a drawer: its single LinearLayout child holds a menu panel and
 * a content panel, sized to the screen width minus a 20% peek and to the full screen width. Which
 * scroll end means the menu is open depends on reversed, taken from the layout direction.
 * Releasing a drag snaps to one end, updates menuOpened, and turns on the content's tap
 * interception while the menu is open, so a tap on the content closes it. Scroll progress sets the
 * scale, alpha and translation of both panels and is passed to an optional listener as a fraction
 * of maxScrollX.
 */
package com.lanlerio.aqsh.ui.common.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.util.log.LogHelper;

public class SlidingMenu extends HorizontalScrollView {
    /**
     * In reversed mode the menu is open at scroll 0; otherwise it is open at maxScrollX.
     */
    public boolean menuOpened;
    private boolean scrollable;
    private int screenWidth;
    private int maxScrollX;
    private int peekWidth;
    /**
     * Set after the first changed layout; from then on onMeasure leaves the panel widths as they
     * are.
     */
    private boolean laidOut;
    private ViewGroup menuView;
    private ViewGroup contentView;
    /**
     * True under a left-to-right layout: the menu is open at 0 and closed at maxScrollX.
     */
    private boolean reversed;
    private int snapDistance;
    private OnScrolledListener onScrolledListener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scrollable = true;
        reversed = true;

        // On API 17 and later, an RTL layout direction clears reversed; on earlier versions only
        // the "ar" locale language clears it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            Configuration config = getResources().getConfiguration();
            int value = config.getLayoutDirection();
            if (value == LAYOUT_DIRECTION_RTL) {
                reversed = false;
            }
        } else {
            reversed = !"ar".equals(getResources().getConfiguration().locale.getLanguage());
        }

        LogHelper.print("-------------------------反向布局：--" + reversed);
        LogHelper.print("-------------------------反向布局：--" + getResources().getConfiguration().locale.getLanguage());
        screenWidth = ScreenUtils.getScreenWidth(context);
        // For example, a 1080 px screen gives a peek of 216 and maxScrollX 864.
        peekWidth = (int) (ScreenUtils.getScreenWidth(context) * 0.2);
    }

    public void closeMenu() {
        if (menuOpened) {
            smoothScrollTo(reversed ? maxScrollX : 0, 0);
            menuOpened = false;
        }
        // Interception follows menuOpened, so once the menu is closed the content passes touches
        // through normally.
        if (contentView != null && contentView instanceof RelativeLayoutEx) {
            ((RelativeLayoutEx) contentView).setInterupt(menuOpened);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With setScrollable(false), this view never takes over drags and leaves them to its
        // children.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On each changed layout it jumps, without animation, to the closed end.
        if (changed) {
            if (reversed){
                scrollTo(maxScrollX, 0);
            } else {
                scrollTo(0, 0);
            }

            laidOut = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Before the first layout it takes both panels from the LinearLayout child, which needs
        // two ViewGroup children, and writes their widths into the layout params before super
        // measures.
        if (!laidOut) {
            LinearLayout outerContainer = (LinearLayout) getChildAt(0);
            menuView = (ViewGroup) outerContainer.getChildAt(0);
            contentView = (ViewGroup) outerContainer.getChildAt(1);
            maxScrollX = screenWidth - peekWidth;
            snapDistance = ScreenUtils.dp2px(getContext(), 40);
            menuView.getLayoutParams().width = maxScrollX;
            contentView.getLayoutParams().width = screenWidth;
            // The tap listener is attached only when contentView is a RelativeLayoutEx.
            if (contentView != null && contentView instanceof RelativeLayoutEx)
                ((RelativeLayoutEx) contentView).setClickListener(contentClickListener);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (reversed){
            // In reversed mode 0 means fully open. For example, l = 432 of 864 gives 0.5: menu
            // scale 0.85, alpha 0.8, translation 302.4 and content scale 0.9.
            float scrollPercent = l * 1.0F / maxScrollX;
            float menuScale = 1F - 0.3F * scrollPercent;
            float contentScale = 0.8f + 0.2F * scrollPercent;
            ViewHelper.setScaleX(menuView, menuScale);
            ViewHelper.setScaleY(menuView, menuScale);
            ViewHelper.setAlpha(menuView, 0.6F + 0.4F * (1 - scrollPercent));
            ViewHelper.setTranslationX(menuView, maxScrollX * scrollPercent * 0.7F);
            // The content scales around its left edge at half its height.
            ViewHelper.setPivotX(contentView, 0);
            ViewHelper.setPivotY(contentView, contentView.getHeight() / 2);
            ViewHelper.setScaleX(contentView, contentScale);
            ViewHelper.setScaleY(contentView, contentScale);
            if (onScrolledListener != null) {
                onScrolledListener.onScroll((float) l / maxScrollX);
            }
        } else {
            // Here 1 means fully open, and only alpha and translation change. For example, 0.25
            // gives alpha 0.7 and translation -864 × 0.75 × 0.7 = -453.6.
            float scrollPercent = l * 1.0F / maxScrollX;
            ViewHelper.setAlpha(menuView, 0.6F + 0.4F * (scrollPercent));
            ViewHelper.setTranslationX(menuView, -maxScrollX * (1 - scrollPercent) * 0.7F);
            ViewHelper.setPivotX(contentView, 0);
            ViewHelper.setPivotY(contentView, contentView.getHeight() / 2);
            if (onScrolledListener != null) {
                onScrolledListener.onScroll((float) l / maxScrollX);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the release is handled here, and super is not called for it, so the base class's
        // own release handling is skipped.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int scrollX = getScrollX();
            if (reversed){
                if (menuOpened) {
                    // Reversed and open: a drag shorter than snapDistance stays open. For example,
                    // with snapDistance 120, scrollX 100 stays open and 150 closes.
                    if (scrollX < snapDistance) {
                        smoothScrollTo(0, 0);
                        menuOpened = true;
                    } else {
                        smoothScrollTo(maxScrollX, 0);
                        menuOpened = false;
                    }
                } else {
                    // Reversed and closed: a scroll within snapDistance of maxScrollX stays
                    // closed. For example, with 864 and 120, scrollX 800 stays closed and 700
                    // opens.
                    if (scrollX > maxScrollX - snapDistance) {
                        smoothScrollTo(maxScrollX, 0);
                        menuOpened = false;
                    } else {
                        smoothScrollTo(0, 0);
                        menuOpened = true;
                    }
                }

            } else {
                // The mirror of the reversed case: closed at 0 and open at maxScrollX, with the
                // same snapDistance thresholds.
                if (!menuOpened) {
                    if (scrollX < snapDistance) {
                        smoothScrollTo(0, 0);
                        menuOpened = false;
                    } else {
                        smoothScrollTo(maxScrollX, 0);
                        menuOpened = true;
                    }
                } else {
                    if (scrollX > maxScrollX - snapDistance) {
                        smoothScrollTo(maxScrollX, 0);
                        menuOpened = true;
                    } else {
                        smoothScrollTo(0, 0);
                        menuOpened = false;
                    }
                }
            }
            ((RelativeLayoutEx) contentView).setInterupt(menuOpened);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * A tap on the content while it is intercepting closes the menu.
     */
    RelativeLayoutEx.OnTapListener contentClickListener = new RelativeLayoutEx.OnTapListener() {
        @Override
        public void onTap(RelativeLayoutEx view) {
            closeMenu();
        }
    };

    public void setOnScrolledListener(OnScrolledListener onScrolledListener) {
        this.onScrolledListener = onScrolledListener;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public interface OnScrolledListener {
        /**
         * The fraction scrollX / maxScrollX: 0 at the left end and 1 at the right.
         */
        void onScroll(float percentage);
    }
}
