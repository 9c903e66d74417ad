// Small replacement for SwipeToLoadLayout: a ViewGroup holding a scrolling target (id swipe_target), an
// optional refresh header above it (id swipe_refresh_header, or the child that is a SwipeRefreshTrigger)
// and an optional load-more footer below it (id swipe_load_more_footer, or a SwipeLoadMoreTrigger child).
// Pulling the target down past the header's height refreshes, pulling it up past the footer's height
// loads more; setRefreshing(true) / setLoadingMore(true) start the same from code and tell the listener.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_SWIPING_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_SWIPING_TO_LOAD_MORE = 3;
    private static final int STATUS_LOADING_MORE = 4;

    /** The pull moves the views by half the finger's travel. */
    private static final float DRAG_RATE = 0.5f;

    private View headerView;
    private View targetView;
    private View footerView;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;

    private int status = STATUS_DEFAULT;
    /** Current offset of the target: positive when pulled down, negative when pulled up. */
    private int offset;
    private final int touchSlop;
    private final int defaultTriggerOffset;
    private float downY;
    private boolean dragging;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultTriggerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Besides these ids, the stub also accepts any SwipeRefreshTrigger or SwipeLoadMoreTrigger
        // child, and otherwise takes the first other child as target; the library finds children
        // by these ids only.
        headerView = findChild("swipe_refresh_header");
        targetView = findChild("swipe_target");
        footerView = findChild("swipe_load_more_footer");
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (headerView == null && child instanceof SwipeRefreshTrigger) {
                headerView = child;
            } else if (footerView == null && child instanceof SwipeLoadMoreTrigger) {
                footerView = child;
            }
        }
        for (int i = 0; targetView == null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                targetView = child;
            }
        }
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        if (id == 0) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                return getChildAt(i);
            }
        }
        return null;
    }

    // ---- public API ----

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** Whether pulling the target down refreshes. */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public boolean isRefreshing() {
        return status == STATUS_REFRESHING;
    }

    public boolean isLoadingMore() {
        return status == STATUS_LOADING_MORE;
    }

    /** true: shows the header and refreshes (tells the listener); false: ends the refresh. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (status == STATUS_REFRESHING || status == STATUS_LOADING_MORE) {
                return;
            }
            if (status == STATUS_DEFAULT && headerView instanceof SwipeTrigger) {
                showView(headerView);
                ((SwipeTrigger) headerView).onPrepare();
            }
            startRefreshing(true);
        } else if (status == STATUS_REFRESHING) {
            if (headerView instanceof SwipeTrigger) {
                ((SwipeTrigger) headerView).onComplete();
            }
            reset(headerView);
        }
    }

    /** true: shows the footer and loads more (tells the listener); false: ends the loading. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (status == STATUS_REFRESHING || status == STATUS_LOADING_MORE || !loadMoreEnabled) {
                return;
            }
            if (status == STATUS_DEFAULT && footerView instanceof SwipeTrigger) {
                showView(footerView);
                ((SwipeTrigger) footerView).onPrepare();
            }
            startLoadingMore(true);
        } else if (status == STATUS_LOADING_MORE) {
            if (footerView instanceof SwipeTrigger) {
                ((SwipeTrigger) footerView).onComplete();
            }
            reset(footerView);
        }
    }

    // ---- state changes ----

    private void startRefreshing(boolean automatic) {
        status = STATUS_REFRESHING;
        setOffset(triggerOffset(headerView), automatic);
        if (headerView instanceof SwipeTrigger) {
            ((SwipeTrigger) headerView).onRelease();
        }
        if (headerView instanceof SwipeRefreshTrigger) {
            ((SwipeRefreshTrigger) headerView).onRefresh();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void startLoadingMore(boolean automatic) {
        status = STATUS_LOADING_MORE;
        setOffset(-triggerOffset(footerView), automatic);
        if (footerView instanceof SwipeTrigger) {
            ((SwipeTrigger) footerView).onRelease();
        }
        if (footerView instanceof SwipeLoadMoreTrigger) {
            ((SwipeLoadMoreTrigger) footerView).onLoadMore();
        }
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Snaps the views straight back to rest, where the library scrolls them back over a set
     * duration after a refresh or load completes.
     */
    private void reset(View trigger) {
        status = STATUS_DEFAULT;
        offset = 0;
        if (trigger instanceof SwipeTrigger) {
            ((SwipeTrigger) trigger).onReset();
        }
        if (trigger != null) {
            trigger.setVisibility(GONE);
        }
        requestLayout();
    }

    private void showView(View view) {
        if (view != null && view.getVisibility() != VISIBLE) {
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * The trigger distance is the view's measured height, or 64dp before it is measured; the
     * library also lets setRefreshTriggerOffset and setLoadMoreTriggerOffset set it.
     */
    private int triggerOffset(View trigger) {
        if (trigger != null && trigger.getMeasuredHeight() > 0) {
            return trigger.getMeasuredHeight();
        }
        return trigger != null ? defaultTriggerOffset : 0;
    }

    /**
     * Moves the target at once and lays it out again; the library animates automatic refresh and
     * load-more scrolls instead of jumping.
     */
    private void setOffset(int newOffset, boolean automatic) {
        offset = newOffset;
        boolean complete = status == STATUS_REFRESHING || status == STATUS_LOADING_MORE;
        View trigger = newOffset > 0 ? headerView : newOffset < 0 ? footerView : null;
        if (trigger instanceof SwipeTrigger) {
            ((SwipeTrigger) trigger).onMove(newOffset, complete, automatic);
        }
        requestLayout();
    }

    // ---- touch ----

    private boolean canTargetScroll(int direction) {
        return targetView != null && targetView.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || targetView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (status != STATUS_DEFAULT) {
                    break;
                }
                float dy = event.getY() - downY;
                if (dy > touchSlop && refreshEnabled && refreshListener != null && !canTargetScroll(-1)) {
                    beginDrag(STATUS_SWIPING_TO_REFRESH, headerView);
                } else if (dy < -touchSlop && loadMoreEnabled && loadMoreListener != null && !canTargetScroll(1)) {
                    beginDrag(STATUS_SWIPING_TO_LOAD_MORE, footerView);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void beginDrag(int swipingStatus, View trigger) {
        dragging = true;
        status = swipingStatus;
        showView(trigger);
        if (trigger instanceof SwipeTrigger) {
            ((SwipeTrigger) trigger).onPrepare();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return event.getActionMasked() == MotionEvent.ACTION_DOWN && isEnabled() && targetView != null;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int travel = (int) ((event.getY() - downY) * DRAG_RATE);
                if (status == STATUS_SWIPING_TO_REFRESH) {
                    // The pull is capped at twice the trigger distance here; the library sets that
                    // limit with setRefreshFinalDragOffset and setLoadMoreFinalDragOffset.
                    setOffset(Math.max(0, Math.min(travel, 2 * triggerOffset(headerView))), false);
                } else if (status == STATUS_SWIPING_TO_LOAD_MORE) {
                    setOffset(Math.min(0, Math.max(travel, -2 * triggerOffset(footerView))), false);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (status == STATUS_SWIPING_TO_REFRESH) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && offset >= triggerOffset(headerView)) {
                        startRefreshing(false);
                    } else {
                        reset(headerView);
                    }
                } else if (status == STATUS_SWIPING_TO_LOAD_MORE) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && -offset >= triggerOffset(footerView)) {
                        startLoadingMore(false);
                    } else {
                        reset(footerView);
                    }
                }
                return true;
        }
        return true;
    }

    // ---- measure and layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == targetView) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (targetView != null && targetView.getVisibility() != GONE) {
            // Always lays out in the classic way, with the target moving and the header above it;
            // the library's other swipe styles are absent.
            targetView.layout(left, top + offset, left + targetView.getMeasuredWidth(),
                    top + offset + targetView.getMeasuredHeight());
        }
        if (headerView != null && headerView.getVisibility() != GONE) {
            int bottom = top + offset;
            headerView.layout(left, bottom - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), bottom);
        }
        if (footerView != null && footerView.getVisibility() != GONE) {
            int footerTop = top + height + offset;
            footerView.layout(left, footerTop, left + footerView.getMeasuredWidth(),
                    footerTop + footerView.getMeasuredHeight());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != targetView && child != headerView && child != footerView && child.getVisibility() != GONE) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
