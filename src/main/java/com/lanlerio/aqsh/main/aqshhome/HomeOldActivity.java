/*
 * Hosts the old-UI home screen with night mode forced on and the old tab set. It hands control
 * back to HomeActivity whenever the current device no longer uses the old UI. Notifications arrive
 * through onNewIntent, which onCreate calls directly when the launch intent carries one. They
 * reach the presenter only while AQSHApplication.initialized is set; HomeActivity sets it before
 * switching here, and it is cleared on use.
 */
package com.lanlerio.aqsh.main.aqshhome;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.main.MainActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.log.LogHelper;

public class HomeOldActivity extends MainActivity<HomeOldPresenter> implements HomeView {
    @Override
    public HomeOldPresenter getAction() {
        return new HomeOldPresenter(this);
    }

    /**
     * Reuses the current intent, extras included, retargeted at HomeActivity, then finishes so
     * this screen does not stay behind it.
     */
    @Override
    public void showEmptyState() {
        LogHelper.info("切换到主页儿童1");
        Intent intent = getIntent();
        intent.setClass(this, HomeActivity.class);

        startActivity(intent);

        finish();
    }

    @Override
    protected void initViews() {
        super.initViews();
        viewPager = findViewById(R.id.main_view_pager);
        tabLayout = findViewById(R.id.main_tab_layout);
        setupTabs(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_main_home;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.info("HomeOldActivity---------- MainActivity onConfigurationChanged");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setDefaultTheme(1);
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);
        initAppOnce();

        if(savedInstanceState == null) {
            showSimplePwdDialog();
            showAutoStartDialog();
        }

        if(getIntent() != null &&  getIntent().getParcelableExtra("data") != null){
            onNewIntent(getIntent());
        }
        LogHelper.info("HomeOldActivity -----------MainActivity oncCreate()------------");
        // Main data is loaded only when the current device uses the old UI.
        if(DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)) {
            LogHelper.info("当前设备是老人设备，执行后续操作");
            onMainDataReady();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.info("MainActivity onDestory()-----------");
    }

    /**
     * 处理服务器下发的推送消息
     */
    @Override
    public void onNewIntent(Intent intent) {
        videoCallChecked = true;
        LogHelper.print("LiXian " + "HomeOldActivity--------------onNewIntent-------------");
        if (!DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)) {//新设备
            LogHelper.print("LiXian " + "HomeOldActivity跳转HomeActivity");
            showEmptyState();
        }else if(AQSHApplication.initialized){//老人
            // Cleared before handling, so each set of the flag lets exactly one notification reach
            // the presenter.
            AQSHApplication.initialized = false;
            if(mAction != null){
                mAction.handleNotifyIntent(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Inverse of HomeActivity: location is requested only for old-UI devices.
        if (DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)) {
            requestLocationIfNeeded();
        }
    }

    /**
     * Does not call super, so no view or fragment state is saved for recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogHelper.info("注释后Activity销毁重新创建时不保存Fragment");
    }

    @Override
    protected void onStart() {
        super.onStart();

        LogHelper.info("LiXian " + "HomeOldActivity onStart");

        // Mirrors HomeActivity.onStart: after a logout, a device without the old UI sends the user
        // to HomeActivity, and the flag is cleared so this fires once.
        if(AQSHApplication.loggingOut && !DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)){//退出登陆、新版跳老版情况
            AQSHApplication.loggingOut = false;
            showEmptyState();
        } else{ //默认情况
            openBuyMemberIfClicked();
        }
    }
}
