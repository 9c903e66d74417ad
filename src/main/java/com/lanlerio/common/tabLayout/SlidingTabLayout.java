/*
 * Both setViewPager forms fill the title list, either from the pager's adapter or from an array
 * with a fragment adapter built here. Both end in bind, which registers this view as the pager's
 * page listener and rebuilds the tab views. From then on the page callbacks drive the state:
 * onPageScrolled moves currentTab and the fractional offset used by the indicator, and
 * onPageSelected restyles the titles and scrolls the row to centre the tab. onDraw reads the
 * children's positions on each frame to place the indicator, so it needs no state beyond the index
 * and the offset.
 */
package com.lanlerio.common.tabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanlerio.common.tabLayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of tab titles over a ViewPager, with an indicator line under the current tab that follows
 * the pager while it is swiped. A tap on a tab moves the pager there and calls onTabSelect (or
 * onTabReselect for the tab already shown); swiping the pager does not call the listener.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = 0xFF222222;
    private static final int UNSELECTED_COLOR = 0xFF999999;
    private static final int INDICATOR_COLOR = 0xFFFF7C06;

    private final LinearLayout tabsContainer;
    /**
     * Shared by every onDraw; its colour is set once, in the constructor.
     */
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager viewPager;
    private final List<String> titles = new ArrayList<>();
    private int currentTab;
    /**
     * Fraction of the way from currentTab to the next tab, as reported by the pager while it is
     * swiped; set back to 0 when a page is selected.
     */
    private float currentPositionOffset;
    /**
     * 0 makes each tab wrap its title; any positive value fixes every tab's width.
     */
    private int tabWidthPx;
    private OnTabSelectListener listener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the tab row stretch to the scroll view's width when the titles are narrower than
        // it.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default, and the indicator is drawn there, so drawing has to
        // be switched on.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // At a density of 2 these are 4 pixels for the indicator's height and 32 pixels of padding
        // on each side of a title.
        indicatorHeight = dp(2);
        tabPadding = dp(16);
        indicatorPaint.setColor(INDICATOR_COLOR);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Tabs take their titles from the pager adapter's page titles.
     */
    public void setViewPager(ViewPager viewPager) {
        titles.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null page title becomes an empty tab, so tab indices still match page indices.
            titles.add(title == null ? "" : title.toString());
        }
        bind(viewPager);
    }

    /**
     * Gives the pager an adapter of the fragments, and makes one tab per title.
     */
    public void setViewPager(ViewPager viewPager, String[] titles, FragmentActivity fragmentActivity, ArrayList<Fragment> fragments) {
        // The adapter is set before bind, so the pager already has its pages when bind reads its
        // current item.
        viewPager.setAdapter(new InnerPagerAdapter(fragmentActivity.getSupportFragmentManager(), fragments, titles));
        this.titles.clear();
        for (String title : titles) {
            this.titles.add(title);
        }
        bind(viewPager);
    }

    private void bind(ViewPager viewPager) {
        // Unregisters from the previous pager, so that pager no longer moves this indicator after
        // a switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Takes the pager's page as the current tab without calling the listener.
        currentTab = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Width of every tab in pixels; 0 sizes each tab to its title.
     */
    public void setTabWidthPx(int tabWidthPx) {
        this.tabWidthPx = tabWidthPx;
        // With no titles there are no tabs to rebuild; the next notifyDataSetChanged uses the new
        // width.
        if (!titles.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void notifyDataSetChanged() {
        // Tabs are made only from titles, which only the setViewPager methods fill, so viewPager
        // is already set whenever a tab's click listener exists.
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares with the pager rather than currentTab, because currentTab holds the
                    // left-hand page during a swipe.
                    if (viewPager.getCurrentItem() != position) {
                        viewPager.setCurrentItem(position);
                        if (listener != null) {
                            // The pager's own callbacks restyle the titles and move the indicator;
                            // this only reports the tap.
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            LinearLayout.LayoutParams params = tabWidthPx > 0
                    ? new LinearLayout.LayoutParams(tabWidthPx, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Only the title colours change here; the invalidate below redraws the indicator at
            // its new position.
            tab.setTextColor(i == currentTab ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left-hand page of the swipe, so currentTab can differ from the page
        // being dragged to. Title colours change only in onPageSelected.
        currentTab = position;
        currentPositionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        currentPositionOffset = 0;
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab in the view: a tab at left 600 and 200 wide, in a view 1000 wide,
            // scrolls to 600 - 400 = 200. The scroll never goes below 0.
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null || isInEditMode()) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        // During a swipe both edges move linearly towards the next tab: an offset of 0.5 from a
        // tab at 0-200 towards one at 200-300 gives 100-250.
        if (next != null && currentPositionOffset > 0) {
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        float inset = (right - left) / 4f;
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }

    /**
     * Fixed list of fragments, with titles taken from the array by page index, so the array needs
     * at least as many entries as there are fragments.
     */
    private static class InnerPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;
        private final String[] titles;

        InnerPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
