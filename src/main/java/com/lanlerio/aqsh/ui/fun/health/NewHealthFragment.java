/*
 * Health screen with a tab bar and a ViewPager. Its pages are chosen by DeviceStatusUtils checks
 * on the current device. onViewCreated attaches an adapter over the shared fragments and
 * pageTitles lists. On first visibility, loadFragments fills those lists, then fetches the
 * device's health settings and calls queryAllHealthData. HealthDataPresenter sends its results
 * back through the showDayData, showWeeklyData and showBpData callbacks, and this class forwards
 * each one to the child fragments of the matching types.
 */
package com.lanlerio.aqsh.ui.fun.health;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanlerio.aqsh.data.bean.HealthData;
import com.lanlerio.aqsh.data.entity.BpmBloodPressure;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.advertise.HealthDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseLazyFragment;
import com.lanlerio.aqsh.ui.fun.health.bp.BPFragment;
import com.lanlerio.aqsh.ui.fun.health.bpm.BpmFragment;
import com.lanlerio.aqsh.ui.fun.health.healthO.HealthOFragment;
import com.lanlerio.aqsh.ui.fun.health.sleep.SleepFragment;
import com.lanlerio.aqsh.ui.fun.health.step.StepFragment;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.common.tabLayout.SlidingTabLayout;
import com.lanlerio.common.tabLayout.listener.OnTabSelectListener;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.bean.HealthSet;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewHealthFragment extends BaseLazyFragment<HealthDataPresenter> implements OnTabSelectListener, HealthDataListView, View.OnClickListener {
    ViewPager pager;
    SlidingTabLayout tabLayout;

    private HealthPagerAdapter pagerAdapter;

    /**
     * Set only through newInstance; when true, the title bar is hidden for devices where
     * isHaEnabled is false.
     */
    public boolean fromHome = false;

    /**
     * Set by loadFragments from isXyTwo; when true, queryAllHealthData also requests the
     * blood-pressure data.
     */
    private boolean hasBpmBp = false;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private final List<String> pageTitles = new ArrayList<>();

    /**
     * Makes the page build in dispatchVisible happen only the first time the page becomes visible.
     */
    private boolean firstInit = true;

    /**
     * Time of the last accepted loadFragments call, used to drop a second call that arrives within
     * 500 ms.
     */
    private long lastLoadTime;
    /**
     * True only if the last page build added a step or sleep page; it decides whether weekly and
     * daily step data are requested.
     */
    private boolean hasStepOrSleep;
    private View titleBarContent;

    /**
     * Blood-pressure data is requested with type "0" and a null date. The weekly and today's step
     * requests are made only when a step or sleep page exists, and each is skipped if the
     * presenter is null.
     */
    private void queryAllHealthData() {
        if(hasBpmBp) {
            LogHelper.info("查询健康心率血压一起的数据");
            queryHealthOnDate("0", null);
        }

        if(hasStepOrSleep) {

            LogHelper.info("查询一周健康数据");
            if (action != null) {
                action.loadWeeklyData(getApp().getCurrentDevice());
            }
            if (action != null) {
                action.loadStepByDate(getApp().getCurrentDevice(), new Date());
            }
        }
    }

    public static NewHealthFragment newInstance(boolean fromHome) {
        NewHealthFragment healthFragment = new NewHealthFragment();
        healthFragment.fromHome = fromHome;

        return healthFragment;
    }

    private void setupViewPager() {
        pagerAdapter = new HealthPagerAdapter(getChildFragmentManager());
        // loadFragments adds at most five pages (step, sleep, bpm, bp, oxygen), so with a limit of
        // 5 every page stays alive and can receive forwarded data.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(pagerAdapter);
    }

    /**
     * There are three cases. From home with HA disabled, the title content is hidden. With HA
     * enabled, it is shown and the back button is made invisible but keeps its space. Not from
     * home with HA disabled, nothing changes.
     */
    private void updateSettingVisibility() {
        if (fromHome && !DeviceStatusUtils.isHaEnabled(getApp().getCurrentDevice())) {
            if (titleBarContent != null) {
                titleBarContent.setVisibility(View.GONE);
            }
        } else {
            if (DeviceStatusUtils.isHaEnabled(getApp().getCurrentDevice())) {
                if (titleBarContent != null) {
                    titleBarContent.setVisibility(View.VISIBLE);
                }
                if (titleBackButton != null) {
                    titleBackButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void showDayData(@Nullable HealthData healthDataDetail) {
        // Only step and sleep pages receive daily data. The cast assumes those classes implement
        // HealthDataView2.
        for (Fragment fragment : fragments) {
            if (fragment instanceof StepFragment || fragment instanceof SleepFragment) {
                ((HealthDataView2) fragment).showDayData(healthDataDetail);
            }
        }
    }

    @Override
    public void onTabSelect(int position) {
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public String getTitleText() {
        return getString(R.string.health);
    }

    @Override
    protected void initTitleBar(View view) {
        super.initTitleBar(view);

        // pager and tabLayout are looked up here; setupViewPager and loadFragments both use them.
        titleBarContent = view.findViewById(R.id.title_bar_content);
        updateSettingVisibility();
        pager = (ViewPager) view.findViewById(R.id.view_pager);
        tabLayout = (SlidingTabLayout) view.findViewById(R.id.tab_layout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_newhealth;
    }

    @Override
    public void dispatchVisible() {
        // The first visible call builds the pages without a reload. Later calls only log, so a
        // device change has to call loadFragments itself.
        super.dispatchVisible();
        if(firstInit) {
            LogHelper.info("健康初始化子页面");
            loadFragments(false);
            firstInit = false;
        } else {
            LogHelper.info("健康初始化子页面 已完成");
        }
    }

    @Override
    public HealthDataPresenter getAction() {
        return new HealthDataPresenter(this);
    }

    /**
     * Does nothing until the presenter exists. Unlike queryAllHealthData, it does not check
     * hasStepOrSleep.
     */
    public void refreshStepData(){
        if (action != null) {
            LogHelper.info("刷新健康计步数据");
            action.loadWeeklyData(getApp().getCurrentDevice());
            action.loadStepByDate(getApp().getCurrentDevice(), new Date());
        }
    }

    /**
     * <p>根据设备特性加载当前支持的Fragment</p>
     */
    public void loadFragments(boolean reload) {
        // Math.abs also covers a clock that moved backward. For example, calls at 1000 ms and then
        // 1300 ms differ by 300, which is under 500, so the second call returns before rebuilding
        // or querying.
        if(Math.abs(System.currentTimeMillis() - lastLoadTime) < 500) {
            LogHelper.info("防止设备切换时收到更新事件重复刷新");
            return;
        }
        lastLoadTime = System.currentTimeMillis();

        LogHelper.info("更新健康页面");

        Device device = getApp().getCurrentDevice();
        hasBpmBp = DeviceStatusUtils.isXyTwo(device);
        // Before onViewCreated sets up the adapter, the page lists are left as they are, but the
        // health-set fetch and data queries below still run.
        if (pagerAdapter != null) {
            //避免重复添加
            fragments.clear();
            pageTitles.clear();

            if(DeviceStatusUtils.isHhTwoOrVariant(device)) {
                pageTitles.add(getString(R.string.health_step_title));
                fragments.add((new StepFragment()));
                hasStepOrSleep = true;
            }

            if(DeviceStatusUtils.isHhThreeOrVariant(device)) {
                pageTitles.add(getString(R.string.health_sleep_title));
                fragments.add(new SleepFragment());
                hasStepOrSleep = true;
            }

            // Both flags are set only to true above, so this is the only way hasStepOrSleep
            // becomes false again after a device change.
            if(pageTitles.isEmpty()) {
              hasStepOrSleep = false;
            }

            // When isXyTwo holds, both the bpm and bp pages are created with newInstance(true).
            // Otherwise each page is added only if its own check passes.
            if(hasBpmBp) {
                pageTitles.add(getString(R.string.health_bpm_title));
                fragments.add(BpmFragment.newInstance(true));

                pageTitles.add(getString(R.string.health_bp_title));
                fragments.add(BPFragment.newInstance(true));
            } else {
                if(DeviceStatusUtils.isHrOneForNonXy(device)) {
                    pageTitles.add(getString(R.string.health_bpm_title));
                    fragments.add(new BpmFragment());
                }

                if(DeviceStatusUtils.isXyOneNotTwo(device)) {
                    pageTitles.add(getString(R.string.health_bp_title));
                    fragments.add(new BPFragment());
                }
            }

            if(DeviceStatusUtils.isBoEnabled(device)) {
                pageTitles.add(getString(R.string.health_o));
                fragments.add(new HealthOFragment());
            }


            // A reload replaces the adapter with a new one; a first build just notifies the
            // existing adapter that the lists changed. The tab layout is re-bound either way so it
            // picks up the new titles.
            if (reload) {
                updateSettingVisibility();
                pagerAdapter = null;
                setupViewPager();
            } else {
                pagerAdapter.notifyDataSetChanged();
            }

            tabLayout.setViewPager(pager);
        }

        // The callback runs after 200 ms on a reload and without delay otherwise. Both onNext and
        // onError call queryAllHealthData, so data is still queried when the health set fails to
        // load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HealthDao.getHealthSet(getDevice(), false).subscribe(new BaseSubscriber<HealthSet>() {
                    @Override
                    public void onNext(HealthSet healthSet) {
                    super.onNext(healthSet);
                    // The weight is passed on only when the host is NewHealthActivity; in any
                    // other host it is dropped.
                    if(healthSet != null && getActivity() instanceof NewHealthActivity) {
                        ((NewHealthActivity)getActivity()).setWeight(healthSet.weight);
                    }

                    queryAllHealthData();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    queryAllHealthData();
                }

            });
         }
        }, reload ? 200 : 0);

        //刷新设置
        if (DeviceStatusUtils.isHaEnabled(getApp().getCurrentDevice())) {
            // Shown only for HA-enabled devices. Its click opens the "health/setting" route
            // handled by HealthMeasureSettingActivity.
            if (titleRightButton != null) {
                titleRightButton.setText(R.string.setting);
                titleRightButton.setVisibility(View.VISIBLE);
                titleRightButton.setOnClickListener(this);
            }
        }
    }

    /**
     * Does nothing while action is null.
     */
    public void queryHealthOnDate(String type, Date date) {
        if(action != null) {
          action.loadBpData(getApp().getCurrentDevice(), type, date);
        }
    }

    @Override
    public void showWeeklyData(List<HealthData> list) {
        // Weekly data goes only to the step and sleep pages.
        for (Fragment fragment : fragments) {
            if (fragment instanceof StepFragment || fragment instanceof SleepFragment) {
                ((HealthDataView2) fragment).showWeeklyData(list);
            }
        }
    }

    @Override
    public void showBpData(List<BpmBloodPressure> list, boolean b) {
        // Blood-pressure results go only to the bpm and bp pages, with the flag passed through
        // unchanged.
        for (Fragment fragment : fragments) {
            if (fragment instanceof BpmFragment || fragment instanceof BPFragment) {
                ((HealthDataView2) fragment).showBpData(list, b);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded only to step pages.
        for (Fragment fragment : fragments) {
            if (fragment instanceof StepFragment) {
                ((StepFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.title_right_btn:
                // Matches the @Router("health/setting") route of the measure setting screen.
                open("SecurityGuard://health/setting");
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts over the still-empty lists; dispatchVisible fills them later and
        // notifies this adapter.
        setupViewPager();
        tabLayout.setViewPager(pager);
    }

    /**
     * viewPager的适配器
     *
     */
    private class HealthPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The adapter reads the outer fragments and pageTitles lists directly, so any change to
         * them needs notifyDataSetChanged or a new adapter.
         */
        public HealthPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the already-built instance at this position rather than creating a new one.
            return fragments.get(position);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Depends on pageTitles having the same length and order as fragments.
            return pageTitles.get(position);
        }
    }
}
