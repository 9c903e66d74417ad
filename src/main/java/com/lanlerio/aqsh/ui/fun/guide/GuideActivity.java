/*
 * Shows a three-page image guide before login and leaves it for the login screen either through
 * the next button, shown only on the last page, or through a fast leftward swipe on the last page.
 * Both exits go through openLoginAndFinish, which stores the value 4 under a preference key, opens
 * the login route and finishes this activity. The pager adapter builds each page from guideImages,
 * and the touch listener only watches events without blocking normal paging.
 */
package com.lanlerio.aqsh.ui.fun.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

/**
 * description : 引导页
 */
public class GuideActivity extends BaseActivity {
    /**
     * Its length sets the page count, and its last index decides where the next button and the
     * swipe exit apply.
     */
    private final int[] guideImages = new int[]{
            R.drawable.login_guide_01,
            R.drawable.login_guide_02,
            R.drawable.login_guide_03,
    };

    private final int[][] guideTexts = new int[][]{
            {R.string.guide_1_1, R.string.guide_1_2},
            {R.string.guide_2_1, R.string.guide_2_2},
            {R.string.guide_2_1, R.string.guide_2_2},
    };

    private View nextButton;

    private void openLoginAndFinish(){
        PreferenceStore.getInstance(getContext()).putInt2("LAST_VERSION_SHOW_GUIDER", 4);
        open("SecurityGuard://login");
        finish();
    }

    private void onNextClicked(View view) {
        openLoginAndFinish();
    }

    @Override
    public boolean hasLogined() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nextButton = findViewById(R.id.next);
        nextButton.setOnClickListener(this::onNextClicked);

        ViewPager viewPager = (ViewPager)findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                return guideImages.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are inflated fresh each time; destroyItem removes them, and
                // isViewFromObject matches by identity because the inflated view itself is
                // returned as the page key.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.login_item_image, null, false);
                ImageView imageView = (ImageView) view.findViewById(com.bytedance.R.id.icon);
                imageView.setBackgroundResource(guideImages[position]);
                container.addView(view);
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        viewPager.setOnTouchListener(new View.OnTouchListener() {
            private VelocityTracker velocityTracker;
            private boolean swipeHandled;

            {
                this.velocityTracker = VelocityTracker.obtain();
                this.swipeHandled = false;
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // After the exit fires, swipeHandled stays true so the recycled tracker is never
                // used again.
                if (!this.swipeHandled) {
                    if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1){
                        this.velocityTracker.addMovement(event);
                        // With 500 as the unit, the velocity is in pixels per half second.
                        this.velocityTracker.computeCurrentVelocity(500);
                        float x = velocityTracker.getXVelocity();
                        LogHelper.print("------------横向滑动速度： " + x);
                        // Negative x velocity means a leftward swipe; on a 1080-pixel-wide screen
                        // the exit fires only below -1080 pixels per 500 ms, that is, more than
                        // one screen width per half second.
                        if (x < -ScreenUtils.getScreenWidth(getContext())) {
                            this.velocityTracker.recycle();
                            swipeHandled = true;

                            openLoginAndFinish();

                            return true;
                        }
                    }
                }


                // Returning false lets the ViewPager still receive the event and page normally.
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Hides the next button on every page but the last; with three images, only
                // position 2 shows it.
                if(position != guideImages.length - 1){
                    nextButton.setVisibility(View.GONE);
                }else{
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }
}
