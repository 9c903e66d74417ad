/*
 * Shows two tabs in a ViewPager, the cloud album at index 0 and the photo wall at index 1, and
 * keeps the title bar's two right-hand buttons matched to the active tab. Tab taps and page swipes
 * both go through updateRightTextVisibility, which hides the other tab's button and shows the
 * active one's only when its fragment reports content. While the album tab is active, back is
 * offered to the album fragment first so it can leave edit mode.
 */
package com.lanlerio.aqsh.ui.fun.cloudAlbum;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.photowall.view.impl.PhotoWallFragment;
import com.lanlerio.common.tabLayout.SlidingTabLayout;
import com.lanlerio.common.tabLayout.listener.OnTabSelectListener;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

@Router("cloud_album_and_photowall")
public class CloudAlbumAndPhotoWallActivity extends BaseActivity implements OnTabSelectListener {

    private SlidingTabLayout tabLayout;
    /**
     * Order here matches the titles list and fixes the tab indices used in
     * updateRightTextVisibility and onBackPressed.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final CloudAlbumFragment albumFragment = new CloudAlbumFragment();//云相册Fragment
    private  final PhotoWallFragment photoWallFragment = new PhotoWallFragment();//照片墙fragment

    @Override
    public String getTitleString() {
        return getString(R.string.cloud_album);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_cloudalbum_and_photowall;
    }

    @Override
    protected void initViews() {
        super.initViews();
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        getApp().getCurrentDevice();

        fragments = new ArrayList<>();
        List<String> mTitles = new ArrayList<>();
        mTitles.add(getString(R.string.cloud_album));
        fragments.add(albumFragment);
        mTitles.add(getString(R.string.remote_camera));
        fragments.add(photoWallFragment);
        String[] titles = new String[mTitles.size()];
        mTitles.toArray(titles);
        // A limit equal to the page count, two here, keeps both fragments alive off screen so
        // their views and flags survive switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());

        tabLayout.setViewPager(viewPager, titles, getActivity(), fragments);
        tabLayout.setOnTabSelectListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page changes from swiping update the buttons here, in addition to the tab
                // listener.
                updateRightTextVisibility(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // tv_right serves the album tab and lib_tv_right the photo wall tab; the album fragment
        // also looks up tv_right itself to use as its edit button.
        rightTextView = (TextView) findViewById(R.id.tv_right);
        libRightTextView = (TextView) findViewById(R.id.lib_tv_right);
    }

    TextView rightTextView;
    TextView libRightTextView;

    @Override
    public void onTabSelect(int position) {
        updateRightTextVisibility(position);
    }

    /**
     * 根据当前活动的tab 来控制顶部编辑按钮的显示隐藏。
     */
    void  updateRightTextVisibility(int index) {
        // Index 1 is the photo wall: switching to it hides the album's edit button and shows the
        // library button only if hasPhotos is true; a false flag leaves that button as it was.
        if (index == 1) {
            rightTextView.setVisibility(View.GONE);
            if (photoWallFragment.hasPhotos) {
                libRightTextView.setVisibility(View.VISIBLE);
            }
        } else {
            libRightTextView.setVisibility(View.GONE);
            if (albumFragment.hasData) {
                rightTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onBackPressed() {
        // On any tab but the album, back goes straight to the default handling.
        if (tabLayout.getCurrentTab() == 0) {
            // After a restore the pager shows the restored fragment, not the field's new one.
            CloudAlbumFragment current = albumFragment;
            // The last CloudAlbumFragment found wins; if none is attached, the field instance is
            // used.
            for (Fragment attached : getSupportFragmentManager().getFragments()) {
                if (attached instanceof CloudAlbumFragment) {
                    current = (CloudAlbumFragment) attached;
                }
            }
            if (!current.handleBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
