/*
 * Arranges up to seven child views as equal square tiles in fixed grid patterns, or shows one
 * chosen child filling the whole group while the rest are made invisible. onMeasure sizes this
 * group from its specs, then derives the tile side from its measured width into childWidth and
 * childHeight, which onLayout reads to place tiles. mViews mirrors the children in insertion order
 * through the addView overrides and onViewRemoved, and onLayout picks each tile's slot by its
 * index there. Touches are declined while AppHelper.isRapidRepeat reports true.
 */
package com.lanlerio.im;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanlerio.aqsh.utils.AppHelper;

import java.util.ArrayList;

public class VideoViewLayout extends ViewGroup {

    /**
     * Child shown full size; null means grid mode. Set by setZoomInView, cleared by clearZoomIn or
     * when this view is removed.
     */
    private View zoomInView;
    /**
     * Tile side written by normalMeasure and read by onLayout; both branches there set width and
     * height equal.
     */
    private int childHeight;
    private int childWidth;
    /**
     * Cap enforced by every addView override, and the only count laid out on three rows.
     */
    private final int MAX_CHILD = 7;

    /**
     * Returns zoomInView only while it is still a child, so a detached zoom target makes onMeasure
     * fall back to the grid.
     */
    private View getBeZoomInView() {
        if (zoomInView != null) {
            int childCount = getChildCount();
            View childAt;
            for (int i = 0; i < childCount; i++) {
                childAt = getChildAt(i);
                if (childAt != null) {
                    if (zoomInView == childAt) {
                        return childAt;
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View view;
        int childCount = getChildCount();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (zoomInView != null) {
            // 放大
            view = getBeZoomInView();
            if (view != null) {
                view.layout(0, 0, getMeasuredWidth(), getHeight());
            }
        } else {
            if (childCount == 1) {
                // Tiles are taken from mViews by index while the count comes from getChildCount,
                // so the two must stay in step, which the addView overrides and onViewRemoved
                // keep.
                view = mViews.get(0);
                if (view != null) {
                    // One tile is centred horizontally, its top offset by the same quarter width:
                    // width 800 gives a 400 tile from 200,200 to 600,600.
                    int left = width / 4;
                    int top = width / 4;
                    view.layout(left, top, left + childWidth, top + childHeight);
                }
            } else if (childCount == 2) {
                for (int i = 0; i < childCount; i++) {
                    view = mViews.get(i);
                    if (view != null) {
                        // Two tiles share the top row: width 800 gives spans 0 to 400 and 400 to
                        // 800.
                        int left = i * childWidth;
                        view.layout(left, 0, left + childWidth, 0 + childHeight);
                    }
                }
            } else if (childCount == 3) {
                int top = 0;
                for (int i = 0; i < childCount; i++) {
                    view = mViews.get(i);
                    if (view != null) {
                        int left;
                        // The third tile drops to the second row, centred: width 800 puts it at
                        // left 200, top 400.
                        if (i == 2) {
                            left = width / 4;
                            top += childHeight;
                        } else {
                            left = i * childWidth;
                        }
                        view.layout(left, top, left + childWidth, top + childHeight);
                    }
                }
            } else if (childCount == 4) {
                int index = 0;
                // Four tiles make a 2 by 2 grid of half-width squares.
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 2; col++) {
                        view = mViews.get(index);
                        if (view != null) {
                            int left = col * childWidth;
                            int top = row * childHeight;
                            view.layout(left, top, left + childWidth, top + childHeight);
                        }
                        index++;
                    }
                }
            } else if (childCount == 5) {
                int index = 0;
                // Five children use third-width tiles, three on the first row and two on the
                // second: width 900 puts indices 3 and 4 at (0,300) and (300,300).
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 3; col++) {
                        view = mViews.get(index);
                        if (view != null) {
                            int left = col * childWidth;
                            int top = row * childHeight;
                            view.layout(left, top, left + childWidth, top + childHeight);
                        }
                        // After the last child the inner loop stops; being on the final row, the
                        // outer loop ends too.
                        if (index == childCount - 1) {
                            break;
                        }
                        index++;
                    }
                }
            } else if (childCount == 6) {
                int index = 0;
                // Six fill two full rows of three.
                for (int row = 0; row < 2; row++) {
                    for (int col = 0; col < 3; col++) {
                        view = mViews.get(index);
                        if (view != null) {
                            int left = col * childWidth;
                            int top = row * childHeight;
                            view.layout(left, top, left + childWidth, top + childHeight);
                        }
                        index++;
                    }
                }
            } else if (childCount == MAX_CHILD) {
                int index = 0;
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        view = mViews.get(index);
                        if (view != null) {
                            int left;
                            int top;
                            // The seventh tile sits alone on the third row, centred with the
                            // view's current width: width 900 and a 300 tile give left 300, top
                            // 600.
                            if (index == MAX_CHILD - 1) {
                                left = width / 2 - view.getWidth() / 2;
                                top = 2 * childHeight;
                            } else {
                                left = col * childWidth;
                                top = row * childHeight;
                            }
                            view.layout(left, top, left + childWidth, top + childHeight);
                        }
                        if (index == childCount - 1) {
                            break;
                        }
                        index++;
                    }
                }
            }
        }
    }

    /**
     * 普通模式的大小
     */
    private void normalMeasure(int childCount) {
        // Half-width squares for 1 to 4 children, third-width for 5 to 9; any other count measures
        // no child and leaves the tile size as before.
        if (childCount >= 1 && childCount <= 4) {
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view != null) {
                    // 可以使用父类的最大宽高
                    childWidth = getMeasuredWidth() / 2;
                    childHeight = childWidth;
                    view.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                }
            }
        } else if (childCount > 4 && childCount <= 9) {
            for (int i = 0; i < childCount; i++) {
                View view = getChildAt(i);
                if (view != null) {
                    // 可以使用父类的最大宽高
                    childWidth = getMeasuredWidth() / 3;
                    childHeight = childWidth;
                    view.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets this group's own measured size from the specs first, since tile sizes are derived
        // from getMeasuredWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        if (zoomInView != null) {
            // 放大
            View view = getBeZoomInView();
            if (view != null) {
                // The zoomed view is measured to the group's measured size; other children are not
                // measured in this pass.
                view.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            } else {
                // A zoom target no longer among the children falls back to grid measuring.
                normalMeasure(childCount);
            }
        } else {
            normalMeasure(childCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the event is not handled here while a rapid repeat is reported.
        if (AppHelper.isRapidRepeat()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 放大某个View
     */
    public void setZoomInView(View view) {
        // A second zoom is ignored until clearZoomIn; the others become INVISIBLE, keeping their
        // place in the group, and the chosen view's own visibility is left as it is.
        if (zoomInView != null) {
            return;
        }
        zoomInView = view;
        int childCount = getChildCount();
        View childAt;
        for (int i = 0; i < childCount; i++) {
            childAt = getChildAt(i);
            if (childAt != null) {
                if (childAt != view) {
                    childAt.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Makes every child VISIBLE, including any hidden elsewhere.
     */
    public void clearZoomIn() {
        zoomInView = null;
        int childCount = getChildCount();
        View childAt;
        for (int i = 0; i < childCount; i++) {
            childAt = getChildAt(i);
            if (childAt != null) {
                childAt.setVisibility(VISIBLE);
            }
        }
    }

    public boolean isZoomIn() {
        return zoomInView != null;
    }

    public VideoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public VideoViewLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Children in slot order for onLayout; kept in step by the addView overrides and
     * onViewRemoved.
     */
    private ArrayList<View> mViews = new ArrayList<>();

    @Override
    public void addView(View child) {
        // Past MAX_CHILD the view is dropped without an error.
        if (getChildCount() < MAX_CHILD) {
            super.addView(child);
            // ViewGroup.addView(child) forwards to addView(child, -1), which reaches the indexed
            // overrides; they skip index -1, so the child is appended to mViews once, here.
            if (mViews != null && !mViews.contains(child)) {
                mViews.add(child);
            }
        }
    }

    @Override
    public void addView(View child, int index) {
        if (getChildCount() < MAX_CHILD) {
            super.addView(child, index);
            // Index -1 is skipped; when forwarded from addView(child) or addView(child, params),
            // that caller appends once this returns.
            if (mViews != null && !mViews.contains(child) && index != -1) {
                mViews.add(index, child);
            }
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        if (getChildCount() < MAX_CHILD) {
            super.addView(child, index, params);
            if (mViews != null && !mViews.contains(child) && index != -1) {
                mViews.add(index, child);
            }
        }
    }

    @Override
    public void addView(View child, LayoutParams params) {
        if (getChildCount() < MAX_CHILD) {
            super.addView(child, params);
            // ViewGroup forwards this to addView(child, -1, params), which skips mViews, so the
            // single append happens here.
            if (mViews != null && !mViews.contains(child)) {
                mViews.add(child);
            }
        }
    }

    /**
     * Every removal (removeView, removeViewAt, removeAllViews...) passes here, so mViews drops the
     * view however it left, and the zoom ends when the zoomed view leaves.
     */
    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        if (mViews != null) {
            mViews.remove(view);
        }
        if (view == zoomInView) {
            clearZoomIn();
        }
    }

}
