/*
 * Main screen activity that shows a bottom tab bar over a non-swipeable pager, in one of two
 * layouts picked by setupTabs(elder). setupTabs fills the fragment list and the tab entry list in
 * the same order, so tab position i always shows pager page i. onMainDataReady runs the startup
 * work through the presenter mAction in a fixed order: push token, runtime permissions limited to
 * once a day, ad polling, device, authorization and update checks, and device event subscriptions.
 * Lifecycle callbacks keep the home page visibility and the one-shot video call check in step.
 * PreferenceStore keys hold the timestamps and counters that limit the auto-start, weak-password
 * and permission prompts.
 */
package com.lanlerio.aqsh.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.AdvertiseActionEvent;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.main.aqshhome.HomeFragment;
import com.lanlerio.aqsh.main.aqshhome.HomePresenter;
import com.lanlerio.aqsh.main.aqshhome.HomeView;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.main.home.HomePageFragment;
import com.lanlerio.aqsh.main.me.MeFragment;
import com.lanlerio.aqsh.main.setting.SettingFragment;
import com.lanlerio.aqsh.main.yltab.YLTabFragment;
import com.lanlerio.aqsh.map.MapFragment;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.core.BaseFragment;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.fun.health.NewHealthFragment;
import com.lanlerio.aqsh.ui.fun.member.ExceptionOrderManager;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.aqsh.utils.DeviceUtils;
import com.lanlerio.aqsh.utils.DoubleBackExit;
import com.lanlerio.aqsh.utils.ParseUtils;
import com.lanlerio.aqsh.utils.PermissionHelper;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.permission.PermissionUtils2;
import com.lanlerio.common.tabLayout.CommonTabLayout;
import com.lanlerio.common.tabLayout.entity.SimpleTabEntity;
import com.lanlerio.common.tabLayout.listener.OnTabSelectListener;
import com.lanlerio.common.tabLayout.listener.TabEntity;
import com.lanlerio.common.wiget.MyViewPager;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.im.utils.MediaUtils;
import com.lanlerio.map.icon.MapUtils;
import com.lanlerio.util.AppUtils;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import lib.common.stats.Analytics;
import map.lib.core.options.listener.MapCallback;
import push.processor.TokenUploadProcessor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 主页
 */

@RuntimePermissions
public class MainActivity<T extends HomePresenter> extends BaseActivity<T> implements HomeView, OnTabSelectListener {
    /**
     * Set only by setupTabs; true selects the layout with home, health and map tabs, false the
     * layout with home, optional content tabs, me and settings.
     */
    public boolean elderMode;

    //第几个tab
    private int currentTab;

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * One-shot request: onMainDataReady resets it before showing the ad stored under "cpgg1", so
     * each time it is set the ad shows at most once.
     */
    public static boolean pendingCpAd = false;
    /**
     * onActivityResult matches this code together with RESULT_OK to rerun the video room check.
     */
    public static int REQUEST_CODE_SETTINGS = 101;
    protected PreferenceStore sharedPrefs;

    protected MyViewPager viewPager;
    protected CommonTabLayout tabLayout;

    private HomePageFragment homePageFragment;
    private NewHealthFragment healthFragment;
    private MapFragment mapFragment;

    /**
     * Set true right after onMainDataReady starts its device checks, so the next onResume skips
     * one video room check; onResumeCheckVideoCall clears it again.
     */
    protected boolean videoCallChecked;

    /**
     * fragments and tabEntries must keep the same length and order, because onTabSelect uses one
     * position for both the tab and the pager page.
     */
    private final List<BaseFragment> fragments = new ArrayList<>(5);
    private final ArrayList<TabEntity> tabEntries = new ArrayList<>(5);

    /**
     * -1 means the layout has no such tab, so onTabSelect never matches it; setupTabs assigns the
     * real index only when the matching switch is on.
     */
    private int amuseTabIndex = -1;
    private int infoTabIndex = -1;

    /**
     * Each gate returns early: auto-start already confirmed, three or more cancels, the first call
     * ever, or a prompt already recorded today. For example, a prompt cancelled yesterday with a
     * count of 1 shows again; cancelling it stores now and raises the count to 2. After the third
     * cancel the count reaches 3 and the dialog never shows again.
     */
    protected void showAutoStartDialog() {
        final PreferenceStore ps = PreferenceStore.getInstance(getContext());
        boolean hasSet = ps.getBoolean("HAVE_SET_AUTO_START");
        if (hasSet){
            LogHelper.info("自启动已设置");
            return;
        }
        int tipTime = ps.getInt("AUTO_START_TIP_TIME");
        if (tipTime >=3){
            LogHelper.info("自启动提示超过3次");
            return;
        }

        long closeTime = ps.getLong("CLOSE_AUTO_START_DIALOG_TIME");
        // A stored 0 is taken as the first run: the call only records the current time, so the
        // earliest prompt comes on a later calendar day.
        if (closeTime == 0){//第一次安装当天不提示
            ps.putLong2("CLOSE_AUTO_START_DIALOG_TIME", System.currentTimeMillis());
            LogHelper.info("自启动提示第一次安装当天不提示");
            return;
        }

        // Compares calendar days, not 24 hours, so a prompt closed late in the evening can return
        // just after midnight.
        boolean isToday = DateUtils2.isSameDayDates(new Date(closeTime), new Date());
        if (isToday){
            LogHelper.info("自启动当天已提示");
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.auto_start_title))
                .setMessage(getString(R.string.auto_start_msg))
                .setNegativeButton(getString(R.string.auto_start_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling stores the time, which blocks the rest of today, and bumps
                        // the counter that stops prompts at 3.
                        ps.putLong2("CLOSE_AUTO_START_DIALOG_TIME", System.currentTimeMillis());
                        int tipTime = ps.getInt("AUTO_START_TIP_TIME") + 1;
                        ps.putInt2("AUTO_START_TIP_TIME", tipTime);
                        dialog.dismiss();

                    }
                })
                .setPositiveButton(getString(R.string.auto_start_ensure),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the settings screen opens, so confirming ends
                        // the prompts for good, whatever the user does in settings.
                        ps.putBoolean2("HAVE_SET_AUTO_START", true);
                        dialog.dismiss();
                        DeviceUtils.openAutoStartSettings(getContext());
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Index 2 is the map tab only in the elder layout, and mapFragment is non-null only there, so
     * in the other layout this does nothing.
     */
    public void showMapTab(){
        if (mapFragment!=null){
            tabLayout.setCurrentTab(2);
        }
    }

    /**
     * healthFragment exists only in the elder layout; in the other layout this and the next two
     * methods do nothing.
     */
    public void refreshHealthData() {
        if (healthFragment != null) {
            healthFragment.refreshStepData();
        }
    }

    public void showHealthDate(String tag, Date date) {
        if (healthFragment != null) {
            healthFragment.queryHealthOnDate(tag, date);
        }
    }

    @Override
    public void refreshDevice() {
        if (healthFragment != null) {
            healthFragment.loadFragments(true);
        }
    }

    @Override
    protected void initTheme() {
    }

    /**
     * false switches pages with no smooth scroll. Analytics fires only when the tab is the
     * entertainment or info tab and its switch is still on.
     */
    @Override
    public void onTabSelect(int position) {
        currentTab = position;
        viewPager.setCurrentItem(position, false);

        if (position == amuseTabIndex) {
            if (AppUtils.isDttl1Enabled(getContext())) {
                Analytics.trackEvent(getContext(), "首页_娱乐");
            }
        } else if (position == infoTabIndex) {
            if (AppUtils.isDttl2Enabled(getContext())) {
                Analytics.trackEvent(getContext(), "首页_资讯");
            }
        }

    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    protected void setIsSgActFinish() {

    }

    /**
     * Skipped entirely for auto-login sessions. The period defaults to 300 seconds. The "sybnone1"
     * value is split on "_"; it needs at least four parts, and the second part is the period, used
     * only if it is at least 15. For example "a_60_b_c" gives 60 seconds, "a_10_b_c" keeps 300,
     * and "a_60" is treated as a bad format and keeps 300.
     */
    private void startAdvPolling() {
        if(AppUtils.isAutoLogin(getContext())){
            return;
        }
        int seconds = 300;

        String configAdv = PreferenceStore.getInstance(getContext()).getString("sybnone1");
        if (!TextUtils.isEmpty(configAdv)){
            String[] configLists = configAdv.split("_");
            if (configLists.length >= 4){
                int parseSeconds = ParseUtils.parseIntOrZeroSafe(configLists[1]);
                if (parseSeconds >= 15){
                    seconds = parseSeconds;
                }else {
                    LogHelper.info("配置时间小于15秒");
                }
            }else {
                LogHelper.info("广告配置格式错误");
            }
        }
        // An initial delay of 0 emits the first tick at once, then one tick every period.
        registerSubscription("reFindAdv", Observable.interval(0, seconds, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onNext(Long aLong) {
                        LogHelper.print("--------------广告重新查询-----------------");
                        // Each tick only posts an event; other listeners do the ad lookup.
                        AdvertiseActionEvent.sendAdvertiseSkip();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogHelper.info("e=" + e.toString());
                    }
                }));
    }

    @Override
    public void onBackPressed() {
        DoubleBackExit.handleBackPress(this);
    }
    /**
     * One-shot flag: the buy member route opens once, then the flag is cleared so later calls do
     * nothing until it is set again.
     */
    protected void openBuyMemberIfClicked() {
        if (PreferenceStore.getInstance(getContext())
                .getBooleanOr("IS_CLICK_MEMBER", false)) {
            open("SecurityGuard://buyMember");
            PreferenceStore.getInstance(getContext())
                    .putBoolean2("IS_CLICK_MEMBER", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so the shared home cache is emptied when this screen goes
        // away.
        HomeDataCache.getInstance().clear();
    }

    /**
     * @param elder  是否老人UI
     */
    protected void setupTabs(boolean elder) {
        // 老人UI or 儿童UI标记
        elderMode = elder;
        sharedPrefs = PreferenceStore.getInstance(getContext());
        // Cleared first so that calling setupTabs again rebuilds the list instead of appending to
        // it; tabEntries is cleared inside each branch.
        fragments.clear();

        // 娱乐开关
        boolean isDttl1 = AppUtils.isDttl1Enabled(getContext());

        // 资讯开关
        boolean isDttl2 = AppUtils.isDttl2Enabled(getContext());

        PreferenceStore ps = PreferenceStore.getInstance(getContext());
        String dttl1 = ps.getString("dttl1_link");
        String dttl2 = ps.getString("dttl2_link");

        // Page order here is home, optional entertainment, optional info, me, settings. With both
        // switches on, entertainment is 1, info 2, me 3 and settings 4; with only info on, info
        // moves to 1.
        if (!elderMode) {
            fragments.add(new HomeFragment());
            if (isDttl1) {
                amuseTabIndex = 1;
               fragments.add(YLTabFragment.newInstance(StringHelper.buildConfigUrl(dttl1, ps, 1), 0));
            }
            if (isDttl2) {
                infoTabIndex = isDttl1 ? 2 : 1;
                fragments.add(YLTabFragment.newInstance(StringHelper.buildConfigUrl(dttl2, ps, 2),  1));
            }
            fragments.add(new MeFragment());
            fragments.add(new SettingFragment());

            // Entries are added under the same conditions and in the same order as the fragments
            // above, which keeps tab i matched to page i.
            tabEntries.clear();
            tabEntries.add(createTab(R.string.main_home_page, R.drawable.main_icon_tab_home_selected, R.drawable.main_icon_tab_home_unselected));
            if (isDttl1) {
                String amuseStr = getString(R.string.main_home_amuse);
                String dttl1Name = AppUtils.getDttlName(getContext(), 1, amuseStr);
                tabEntries.add(createTabWithText(dttl1Name, R.drawable.main_icon_tab_amuse_selected, R.drawable.main_icon_tab_amuse_unselected));
            }
            if (isDttl2) {
                String infoStr = getString(R.string.main_tab_info);
                String dttl2Name = AppUtils.getDttlName(getContext(), 2, infoStr);
                tabEntries.add(createTabWithText(dttl2Name, R.drawable.main_icon_tab_info_selected, R.drawable.main_icon_tab_info_unselected));
            }
            tabEntries.add(createTab(R.string.main_myself, R.drawable.main_icon_tab_my_selected, R.drawable.main_icon_tab_my_unselected));
            tabEntries.add(createTab(R.string.setting, R.drawable.main_icon_tab_set_selected, R.drawable.main_icon_tab_set_unselected));
        } else {
            // 老人UI
            fragments.add(homePageFragment = new HomePageFragment());
            fragments.add(healthFragment = NewHealthFragment.newInstance(true));
            fragments.add(mapFragment = MapFragment.newInstance(true));
            // Home, health and map stay fixed at 0, 1 and 2. Slot 3 holds at most one content tab,
            // and info wins when both switches are on; me falls at 3 or 4.
            if (isDttl2) {
                infoTabIndex = 3;
                fragments.add(YLTabFragment.newInstance(StringHelper.buildConfigUrl(dttl2, ps, 2), 1));
            } else if (isDttl1) {
                amuseTabIndex = 3;
                fragments.add(YLTabFragment.newInstance(StringHelper.buildConfigUrl(dttl1, ps, 1), 0));
            }
            fragments.add(new MeFragment());
            tabEntries.clear();
            tabEntries.add(createTab(R.string.main_home_page, R.drawable.ic_homepage_selected, R.drawable.ic_homepage_normal));
            tabEntries.add(createTab(R.string.health, R.drawable.ic_health_selected, R.drawable.ic_health_normal));
            tabEntries.add(createTab(R.string.location, R.drawable.ic_location_selected, R.drawable.ic_location_normal));

            if (isDttl2) {
                String infoStr = getString(R.string.main_tab_info);
                String dttl2Name = AppUtils.getDttlName(getContext(), 2, infoStr);
                tabEntries.add(createTabWithText(dttl2Name, R.drawable.main_icon_tab_info_old_selected, R.drawable.main_icon_tab_info_unselected));
            } else if (isDttl1) {
                String amuseStr = getString(R.string.main_home_amuse);
                String dttl1Name = AppUtils.getDttlName(getContext(), 1, amuseStr);
                tabEntries.add(createTabWithText(dttl1Name, R.drawable.main_icon_tab_amuse_old_selected, R.drawable.main_icon_tab_amuse_unselected));
            }
            tabEntries.add(createTab(R.string.main_myself, R.drawable.ic_my_selected, R.drawable.ic_my_normal));
        }


        // 取消左右滚动
        viewPager.setNoScroll(true);
        // 预加载页面个数
        viewPager.setOffscreenPageLimit(5);
        // setNoScroll leaves tab taps as the only way to change page. Both layouts have at most
        // five pages, so an offscreen limit of 5 keeps every page alive while the user switches
        // tabs.
        viewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), fragments));

        tabLayout.setTabData(tabEntries);
        tabLayout.setOnTabSelectListener(this);
        // Selects the first tab after the listener is set.
        tabLayout.setCurrentTab(0);
    }

    /**
     * The room check runs only when neither flag is set. Both flags are cleared afterwards, so
     * each one suppresses exactly one resume. For example, the resume right after onMainDataReady
     * skips the check, and later resumes run it.
     */
    private void onResumeCheckVideoCall() {
        LogHelper.info("hxn 已经检查过视频通话房间：" + videoCallChecked + ",mSgActFinish:" + AQSHApplication.sgActFinish);
        if (AQSHApplication.sgActFinish || videoCallChecked) {
            ;
        } else  if(mAction!=null){
            mAction.startVideoRoomCheck();
        }
        videoCallChecked = false;
        AQSHApplication.sgActFinish = false;
    }

    protected void onMainDataReady() {
        AppHelper.showGdprConsent(AQSHApplication.getInstance(), this);

        //推送token 启动加载时上报
        PreferenceStore ps = PreferenceStore.getInstance(this);
        // One-time step: on the first run without the flag it empties the stored token upload time
        // and sets the flag, and it does this before registerPushToken runs.
        if (!ps.getBooleanOr("IS_NEW_VIVO_PUSH",false)){
            LogHelper.info("覆盖旧版本安装 LiXian清除 推送token上报时间");
            ps.putString2("TOKEN_UPLOAD_TIME", "");
            ps.putBoolean2("IS_NEW_VIVO_PUSH", true);
        }else {
            LogHelper.info("非覆盖旧版本安装 LiXian不清除 推送token上报时间");
        }
        TokenUploadProcessor.getInstance(getApplicationContext()).registerPushToken();

        // Three cases: with the feature off, permissions are always requested; with no bound
        // device or a test account, never; otherwise at most once per 24 hours.
        if (AppHelper.isFeatureOff()) {
            LogHelper.info("国外版本，不限制请求主页权限");
            requestMainPermissions();

        } else if (getApp().getDevices().isEmpty() || AppUtils.isTestOrEmptyAccount(getContext())){//未绑定设备、绑定测试账户
            LogHelper.info("未绑定设备或测试账号不请求主页权限");

        } else {

            PreferenceStore preferenceStore = PreferenceStore.getInstance(getContext());
            long lastTime = preferenceStore.getLong("MAIN_PERMISSION_TIME");
            // Math.abs makes a stored time in the future count as elapsed too; the threshold is
            // 86,400,000 ms.
            long diffHour = Math.abs(lastTime - System.currentTimeMillis());
            if (diffHour >= 24 * 60 * 60 * 1000){
                requestMainPermissions();
                // The timestamp is saved only in this branch, after the request is made.
                preferenceStore.putLong2("MAIN_PERMISSION_TIME",System.currentTimeMillis());
                LogHelper.info("请求主页权限");

            }else {
                LogHelper.info("离上次不到24小时，不请求主页权限");
            }
        }

        startAdvPolling();

        // videoCallChecked is set after this so the onResume that follows does not start a second
        // video room check.
        mAction.checkDeviceAndNotify();
        videoCallChecked = true;

        mAction.subscribeDeviceChanged();

        // Authorization is queried only when the current device's model is not in the old UI set.
        if (!DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)) {
            LogHelper.info("儿童页面查询授权");
            // 查询授权
            mAction.initAuthorization();
        }else {
            LogHelper.info("老人页面不重复查询授权");
        }
        mAction.checkUpdate();
        ExceptionOrderManager.getInstance().sendCheckEvent();

        // 监听设备事件
        subscribeDeviceEvents();

        mAction.loadPositionChargeInfo();

        // Cleared before showCpAd so a repeat of this method cannot show the ad twice.
        if (pendingCpAd) {
            pendingCpAd = false;
            String cpads = PreferenceStore.getInstance(getContext())
                    .getString("cpgg1");
            showCpAd(cpads, this, false);
        }

        mAction.loadAppControlList();
    }

    @Override
    protected void onFirstOnResume() {
        super.onFirstOnResume();
        // The presenter may be absent, so rebinding push is skipped then.
        if (mAction!=null){
            mAction.rebindPush();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the elder layout creates homePageFragment; it is told it is hidden while the
        // activity is paused and visible again in onResume.
        if (homePageFragment != null) {
            homePageFragment.setVisibleToUser(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        DeviceUtils.hideKeyboard(this);
        if (homePageFragment!=null){
            homePageFragment.setVisibleToUser(true);
        }

        // The video room check comes first, then the timer that stops ringing.
        onResumeCheckVideoCall();
        //延迟5秒 还未处理主页停止响铃，主动停止
        stopCallAfterDelay();


    }

    /**
     * Checks the ringing flag now and again 5000 ms later; media stops only if the flag is still
     * set and the activity is not finishing. The Handler posts on the thread that calls this
     * method, which is the main thread from onResume.
     */
    private void stopCallAfterDelay() {
        if(AppHelper.videoNotifyActive){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isFinishing() && AppHelper.videoNotifyActive){
                        LogHelper.info("进入主页5秒后还没取消视频通话通知自动结束响铃");
                        MediaUtils.getInstance().stopAll();
                    }
                }
            },5000);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from settings with RESULT_OK reruns the video room check only if permissions
        // are no longer denied. Code 1001 goes to the health fragment, which exists only in the
        // elder layout.
        if (REQUEST_CODE_SETTINGS == requestCode && resultCode == RESULT_OK) {
            if(!PermissionHelper.isDenied(getApplicationContext())){
                mAction.startVideoRoomCheck();
            }
        } else if (requestCode == 1001 && healthFragment != null) {
            healthFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * MainPermissions routes the result to the annotated granted, denied and never-ask-again
     * methods below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        MainPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * First permission group, with legacy storage access. The body is empty because getting the
     * grant is the whole goal.
     */
    @NeedsPermission({Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    public void requestPermission() {

    }

    /**
     * Goes on to the system prompt at once, with no explanation shown.
     */
    @OnShowRationale({Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void showRationaleForRecord(final PermissionRequest request) {
        request.proceed();
    }

    /**
     * Denial and never-ask-again show the same message for this group.
     */
    @OnPermissionDenied({Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void onStoragePermissionDenied() {
        showShortMessage(R.string.permission_has_been_denied);
    }
    @OnNeverAskAgain({Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE})
    void onStorageNeverAskAgain() {
        showShortMessage(R.string.permission_has_been_denied);
    }


    @Override
    public void showDeviceInfo(final UserDeviceListEvent userDeviceList) {

    }

    @Override
    public void showEmptyState() {

    }


    /**
     * Loading here only delegates to the face lock query.
     */
    @Override
    public void showLoading() {
            findAllFaceLockRequest();
    }

    protected void initAppOnce() {
        // Guarded by the shared flag, so the app initializes at most once.
        if(!AppHelper.appInitialized){
            AppHelper.initApp(AQSHApplication.getInstance());
        }
    }

    private void requestMainPermissions() {
        // Android 13 and later take the media and notification group, and earlier versions take
        // the legacy storage group.
        if(AppHelper.isAndroid13Plus()){
            MainPermissions.requestStoragePermission(this);
        }else {
            MainPermissions.requestRecordPermission(this);
        }
    }

    /**
     * READ_MEDIA_* and POST_NOTIFICATIONS exist only from Android 13 (API 33), which is why they
     * form a separate group.
     */
    @NeedsPermission({Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS})
    public void grantMainPermissions(){}

    /**
     * Goes on to the system prompt at once, with no explanation shown.
     */
    @OnShowRationale({Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS})
    void showMainPermissionRationale(final PermissionRequest request) {
        request.proceed();
    }

    /**
     * Denial and never-ask-again show the same message, as a toast.
     */
    @OnPermissionDenied({Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS})
    void onAudioPermissionDenied() {
        showShortToast(R.string.permission_has_been_denied);
    }
    @OnNeverAskAgain({Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS})
    void onMainPermissionNeverAskAgain() {
        showShortToast(R.string.permission_has_been_denied);
    }

    /**
     * Shows only when a stored auto-login password exists, is weak, and the last tip was at least
     * three days ago. The time is stored before the dialog appears, so dismissing it still starts
     * the next wait.
     */
    protected void showSimplePwdDialog() {
        final String pwd = AppHelper.getAutoLoginPassword(PreferenceStore.getInstance(getContext()));
        if (!TextUtils.isEmpty(pwd) && StringHelper.isNotStrongPassword(pwd) &&
                shouldShowSimplePwdTip()) {
            // 存储最后一次弹出时间
            PreferenceStore.getInstance(AQSHApplication.getInstance())
                    .putLong2("TIP_SIMPLE_PWD_TIME", System.currentTimeMillis());

            // Confirming opens the change password route; cancelling only closes the dialog.
            SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.tips_modify_pwd), new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Routers.open(getContext(), "SecurityGuard://account/modifyPassword");
                }
            });

            dialog.setCancelText(R.string.cancel);
            dialog.setEnsureText(R.string.ok);
            dialog.show(getSupportFragmentManager(), null);
        }

    }

    // 距上次提示至少3天
    private boolean shouldShowSimplePwdTip() {
        long lastTime = PreferenceStore.getInstance(AQSHApplication.getInstance())
                .getLong("TIP_SIMPLE_PWD_TIME");
        // 259200000 ms equals 3 × 24 × 3600 × 1000, and Math.abs also treats a future timestamp as
        // elapsed.
        return Math.abs(System.currentTimeMillis() - lastTime) >= 259200000L;
    }

    private SimpleTabEntity createTab(@StringRes int titleId, @DrawableRes int imageSel, @DrawableRes int imageUnsel) {
        String title = "";
        // A titleId of 0 gives an empty title instead of a resource lookup.
        if (titleId != 0) {
            title = getString(titleId);
        }
        return new SimpleTabEntity(title, imageSel, imageUnsel);
    }

    private SimpleTabEntity createTabWithText(String title, @DrawableRes int imageSel, @DrawableRes int imageUnsel) {
        // Null or empty names become "" so a tab always gets a non-null title.
        if (TextUtils.isEmpty(title))
            title = "";
        return new SimpleTabEntity(title, imageSel, imageUnsel);
    }

    /**
     * Runs only when Wi-Fi correction is on, the current BSSID is non-empty and not yet cached,
     * and location permission is granted. A fix is cached as "lat,lon" under the BSSID, for
     * example 31.2 and 121.5 become "31.2,121.5", so later calls skip the request. A null location
     * caches nothing, so the next call tries again.
     */
    protected void requestLocationIfNeeded() {
        if (AppUtils.isWifiCorrectionEnabled(getContext())) {
            final String key = DeviceUtils.getWifiBssid(AQSHApplication.getInstance(), false);
            if (!TextUtils.isEmpty(key) && !AQSHApplication.stringCache.containsKey(key)) {
                LogHelper.info("需要获取定位信息");

                Context context = getContext();
                if (PermissionUtils2.hasLocationPermission(context)){

                    // 发起定位请求
                    MapUtils.requestLocation(context, new MapCallback() {
                        @Override
                        public void onLocationChanged(Location location) {
                            LogHelper.print("onLocationChanged: 定位完成");
                            double[] loc = null;
                            if (location != null) {
                                loc = new double[]{location.getLatitude(), location.getLongitude()};
                                AQSHApplication.stringCache.put(key, loc[0] + "," + loc[1]);
                            } else {
                                LogHelper.info("onLocationChanged: location = null");
                            }
                        }
                    });

                } else {
                    LogHelper.info("未开启定位权限");
                }
            }
        }
    }

    /** 监听设备相关事件
     *
     */
    private void subscribeDeviceEvents() {
        // Subscribes only when the switch is on; events with code 103 reload the position charge
        // info, and all other events are ignored.
        if (AppUtils.isFzdwEnabled(getContext())) {

            registerSubscription("DeviceEvent", EventBus.getInstance()
                    .ofType(DeviceActionEvent.class)
                    // 监听设备变化
                    .filter(new Func1<DeviceActionEvent, Boolean>() {
                        @Override
                        public Boolean call(DeviceActionEvent deviceActionEvent) {

                            return deviceActionEvent.code == 103;
                        }
                    })
                    .subscribe(new BaseSubscriber<DeviceActionEvent>() {
                        @Override
                        public void onNext(final DeviceActionEvent event) {
                            super.onNext(event);
                            LogHelper.info("------------设备改变-------------");
                            if (mAction!=null){
                                mAction.loadPositionChargeInfo();
                            }
                        }
                    }));
        }
    }
}
