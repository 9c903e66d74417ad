// Small replacement for the shizhefei ViewPagerIndicator: a banner joining an indicator (b) and a
// ViewPager. c(adapter) sets the pages, h(ms) the auto-play interval, j() starts and k() stops auto
// play. With loop on, the pages go round endlessly.
package com.shizhefei.view.indicator;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class a {

    /** Pages of a looping banner: enough to scroll either way for a long time. */
    private static final int LOOP_PAGES = 10000;

    private final b indicatorView;
    private final ViewPager viewPager;
    private final boolean loop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private c.b adapter;
    private long interval = 3000L;
    private boolean playing;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (!playing || adapter == null || pagerAdapter.getCount() <= 1) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= pagerAdapter.getCount()) {
                next = 0;
            }
            viewPager.setCurrentItem(next, true);
            handler.postDelayed(this, interval);
        }
    };

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            int count = adapter == null ? 0 : adapter.c();
            return loop && count > 1 ? count * LOOP_PAGES : count;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = adapter.l(realPosition(position), null, container);
            if (view.getParent() == null) {
                container.addView(view);
            }
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.g(container, realPosition(position), object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    };

    public a(b indicatorView, ViewPager viewPager, boolean loop) {
        this.indicatorView = indicatorView;
        this.viewPager = viewPager;
        this.loop = loop;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (a.this.indicatorView != null) {
                    a.this.indicatorView.setCurrentItem(realPosition(position));
                }
            }
        });
    }

    private int realPosition(int position) {
        int count = adapter == null ? 0 : adapter.c();
        return count == 0 ? 0 : position % count;
    }

    /** Sets the pages (and the indicator's tabs) from adapter. */
    public void c(c.b adapter) {
        this.adapter = adapter;
        adapter.setObserver(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        refresh();
    }

    private void refresh() {
        pagerAdapter.notifyDataSetChanged();
        int count = adapter == null ? 0 : adapter.c();
        if (loop && count > 1 && viewPager.getCurrentItem() < count) {
            // start in the middle so that the banner can go back as well as forward
            viewPager.setCurrentItem(count * (LOOP_PAGES / 2), false);
        }
        if (indicatorView != null) {
            indicatorView.setAdapter(adapter);
            indicatorView.setCurrentItem(realPosition(viewPager.getCurrentItem()));
        }
    }

    /** Sets the auto-play interval in milliseconds. */
    public void h(long interval) {
        this.interval = interval;
        if (playing) {
            handler.removeCallbacks(autoPlay);
            handler.postDelayed(autoPlay, interval);
        }
    }

    /** Starts auto play. */
    public void j() {
        playing = true;
        handler.removeCallbacks(autoPlay);
        handler.postDelayed(autoPlay, interval);
    }

    /** Stops auto play. */
    public void k() {
        playing = false;
        handler.removeCallbacks(autoPlay);
    }
}
