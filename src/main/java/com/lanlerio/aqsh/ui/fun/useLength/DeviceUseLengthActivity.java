/*
 * Shows device usage details in two swipeable tabs, today and recent days, each backed by a
 * DeviceUseLengthFragment. onCreate builds the fragments and tabs, then asks the action to load
 * data. The action answers through showItems, which passes the same list to whichever fragments
 * have attached. Fragments are caught in onAttachFragment and sorted into the two slots by their
 * type.
 */
package com.lanlerio.aqsh.ui.fun.useLength;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.fun.useLength.f.UseLengthData;
import com.lanlerio.aqsh.ui.fun.useLength.ui.DeviceUseLengthFragment;
import com.lanlerio.common.tabLayout.SlidingTabLayout;
import com.lanlerio.common.wiget.MyViewPager;
import com.lanlerio.dawoodwatches.R;

import java.util.ArrayList;
import java.util.List;

@Router("device_use_lenth")
public class DeviceUseLengthActivity extends BaseActivity<UseLengthAction> implements DeviceUseLengthView {

    /**
     * Filled in onAttachFragment; each stays null until its fragment attaches, and showItems skips
     * a null one.
     */
    private UseLengthListView todayFragment, nearDaysFragment;

    @Override
    public void showItems(List<String> items) {
        if (todayFragment != null) {
            todayFragment.setItems(items);
        }
        if (nearDaysFragment != null) {
            nearDaysFragment.setItems(items);
        }
    }

    @Override
    public String getTitleString() {
        return getString(R.string.use_length_title);
    }

    @Override
    public UseLengthAction getAction() {
        return new UseLengthActionImpl(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Type deviceTypeA goes to the today slot and any other type to the recent slot; a second
        // fragment of the same kind replaces the first.
        if (fragment instanceof UseLengthListView) { // 不为空
            UseLengthListView tempView = (UseLengthListView) fragment;
            if (tempView.getType().equals(UseLengthData.deviceTypeA)) { //今日使用详情
                todayFragment = tempView;
            } else { // 近期使用详情
                nearDaysFragment = tempView;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置标题
        String[] mTitles = {getString(R.string.use_length_today), getString(R.string.use_length_nearly_days)};
        ArrayList<Fragment> mFragments = new ArrayList<>();

        // 创建fragment
        mFragments.add(DeviceUseLengthFragment.newInstance(UseLengthData.deviceTypeA));
        mFragments.add(DeviceUseLengthFragment.newInstance(UseLengthData.deviceTypeB));

        SlidingTabLayout tabLayout = findViewById(R.id.tv_title);
        ViewPager viewPager = (MyViewPager) findViewById(R.id.view_pager);
        // The limit equals the fragment count, two, so both pages stay created and can receive
        // items.
        viewPager.setOffscreenPageLimit(mFragments.size());
        // The tabs split the screen width evenly; for example, 1080 px / 2 = 540 px each.
        int tabWidth = getResources().getDisplayMetrics().widthPixels / mFragments.size();
        tabLayout.setTabWidthPx(tabWidth);
        tabLayout.setViewPager(viewPager, mTitles, DeviceUseLengthActivity.this, mFragments);
        // Loading starts only after the pager and tabs are set up.
        mAction.loadDeviceUseLength();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_device_use_length;
    }


}
