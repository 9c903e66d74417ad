/*
 * Hosts the standard home screen: a tabbed pager plus an end-side drawer listing the account's
 * devices, with an add-device entry last. On create and on each new intent it reads a push
 * notification from the intent. If the last login is too old, it caches the notification in
 * AQSHApplication and opens login. If the current device uses the old UI, it moves to
 * HomeOldActivity. Otherwise the presenter handles the notification. Static fields on
 * AQSHApplication (notify, initialized, loggingOut) carry state between this activity,
 * HomeOldActivity and login.
 */
package com.lanlerio.aqsh.main.aqshhome;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.BabyInfo;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.image.ui.ImageLoader;
import com.lanlerio.aqsh.main.MainActivity;
import com.lanlerio.aqsh.ui.model.Notify;
import com.lanlerio.aqsh.utils.AdConfig;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Router("home")
public class HomeActivity extends MainActivity<HomePresenter2> implements HomeView {

    private DrawerLayout    drawerLayout;
    private RecyclerView    deviceListView;
    private List<Device>    devices = new ArrayList<>();
    private BaseQuickAdapter<Device, BaseViewHolder> deviceAdapter;
    public static int requestCode = 100;


    /**
     * The add-device row is recognised only by a nickname equal to the add_device string; it gets
     * a fixed icon, and every other row loads its device avatar.
     */
    private void initDeviceDrawer() {
        deviceAdapter = new BaseQuickAdapter<Device, BaseViewHolder>(R.layout.item_home_drawerlayout_device, devices) {
            @Override
            protected void convert(BaseViewHolder helper, Device item) {
                helper.setText(R.id.tv_device_name, item.nickname);
                if (Objects.equals(item.nickname, getResources().getString(R.string.add_device)))
                    helper.setImageResource(R.id.iv_header, R.drawable.ic_add_device_new);
                else loadDeviceAvatar(item, helper.getView(R.id.iv_header));
            }
        };

        deviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The drawer is closed first, so it is already shut when the bind route opens or
                // the current device changes.
                drawerLayout.closeDrawers();
                Device device = devices.get(position);
                if (Objects.equals(device.nickname, getResources().getString(R.string.add_device))) {
                    open("SecurityGuard://device/bind");
                } else {
                    LogHelper.print("--------设备已切换--------" + device.did);
                    getApp().setCurrentDevice(device);
                }
            }
        });
        deviceListView.setAdapter(deviceAdapter);
    }

    private void initMenuButton() {
        // The base class's back button is hidden and the title bar's right icon becomes the drawer
        // menu; either view may be absent from the layout, hence the null checks.
        ImageButton nullBackButton = mBtnBack;
        if (nullBackButton != null)
            nullBackButton.setVisibility(View.GONE);
        ImageView menu = findViewById(R.id.title_right_iv);
        if (menu != null) {
            menu.setImageResource(R.drawable.ic_title_menu);
            menu.setVisibility(View.VISIBLE);
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(GravityCompat.END);
                }
            });
        }
    }

    /**
     * Returns true when this activity is already leaving, to login or to HomeOldActivity, so the
     * caller must skip further setup. Example: an intent carrying a notification with an expired
     * login time caches the notification, opens login and finishes without reaching
     * skipToOldIfNeeded.
     */
    private boolean handleIntentPush() {
        Intent intent = getIntent();
        if (intent != null){ //解析推送
            Notify notify = intent.getParcelableExtra("data");
            if(notify != null) {
                LogHelper.debug("LiXian " + "推送消息不为空，解析推送 notify = " + notify.toString());
                if(isLoginTimedOut()) {//预登陆超时,跳转登陆页面
                    LogHelper.debug("LiXian 登录超时，跳转登录页、缓存推送数据、结束当前页");
                    AQSHApplication.appVisible = true;
                    AQSHApplication.notify = notify;
                    open("SecurityGuard://login"); //跳转登录页面
                    finish(); //结束当前页面
                    return true; //直接return
                }else{
                    LogHelper.debug("LiXian " + "登录未超时，后续判断是否跳转老人界面或者解析推送");
                }
            } else if(AQSHApplication.notify != null) {
                LogHelper.info("LiXian " + "存在缓存推送数据，缓存数据存入intent中");
                intent.putExtra("data", AQSHApplication.notify);
                AQSHApplication.notify = null;
            }else{
                LogHelper.debug("LiXian " + "通知消息为空，并且缓存通知为空，普通启动APP");
            }
        }else{
            LogHelper.debug("LiXian " + "HomeActivity getIntent为空");
        }
        return skipToOldIfNeeded(intent);
    }


    /**
     * A null intent is replaced by an empty one so the presenter never receives null. For an
     * old-UI device the notification is left for HomeOldActivity instead of being handled here.
     */
    private boolean skipToOldIfNeeded(Intent intent) {
        if (intent == null) intent = new Intent();
        boolean isSkipOldActivity = false;
        if (DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)) {
            LogHelper.debug("LiXian " + "此设备为老人设备，跳转老人界面，并把isSkipOldActivity标志位true");
            isSkipOldActivity = true;
            switchToOldHome();
        } else if(mAction != null){
            mAction.handleNotifyIntent(intent);
        }

        return isSkipOldActivity;
    }

    /**
     * Expired once the stored time is at least 43200000 ms (12 hours) from now in either
     * direction, because of the absolute value.
     */
    private boolean isLoginTimedOut() {
        long lastLoginTime =  PreferenceStore.getInstance(getContext()).getLong("LAST_LOGIN_TIME");
        return Math.abs(System.currentTimeMillis() - lastLoginTime) >= 43200000L;
    }

    @Override
    public HomePresenter2 getAction() {
        return new HomePresenter2(this);
    }

    @Override
    public void onTabSelect(int position) {
        super.onTabSelect(position);
        // Home (first), Me and Settings (last two) have titles; the web tabs keep the previous title.
        if (position == 0) {
            setTitleBarTitle(getString(R.string.main_home_page));
        } else if (position == viewPager.getAdapter().getCount() - 2) {
            setTitleBarTitle(getString(R.string.main_myself));
        } else if (position == viewPager.getAdapter().getCount() - 1) {
            setTitleBarTitle(getString(R.string.setting));
        }
    }

    @Override
    public String getTitleString() {
        return getString(R.string.main_home_page);
    }

    @Override
    protected void initViews() {
        super.initViews();

        viewPager = findViewById(R.id.main_view_pager);
        tabLayout = findViewById(R.id.main_tab_layout);
        drawerLayout = findViewById(R.id.drawerLayout);
        deviceListView = findViewById(R.id.rcv_device_list);
        setupTabs(false);

        initMenuButton();

        initDeviceDrawer();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_main_home;
    }

    /**
     * Back steps one tab toward the first, e.g. tab 2 to 1 to 0, and leaves the activity only from
     * tab 0.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentTab() > 0) {
            tabLayout.setCurrentTab(getCurrentTab() - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogHelper.info("HomeActivity---------- MainActivity onConfigurationChanged");
    }

    /**
     * Theme and day mode are set before super.onCreate so the views created there use them;
     * HomeOldActivity forces night mode instead.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setDefaultTheme(0);
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);

        initAppOnce();
        LogHelper.info("LiXian " + "-----------MainActivity oncCreate()------------");
        AdConfig.tencentAdsEnabled = true;
        // Dialogs and main data loading run only when handleIntentPush did not redirect, and the
        // dialogs are skipped on recreation from saved state.
        if(!handleIntentPush()) {
            LogHelper.info("LiXian " + "登录未超时，并且未跳转老人界面，执行后续操作");
            if(savedInstanceState == null) {
                showSimplePwdDialog();
                showAutoStartDialog();
            }

            onMainDataReady();
        }else{
            LogHelper.debug("LiXian 登录超时或跳转到老人界面");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        videoCallChecked = true;
        super.onNewIntent(intent);
        // setIntent makes handleIntentPush and switchToOldHome read this new intent through
        // getIntent rather than the launch intent.
        setIntent(intent);
        LogHelper.print("LiXian " + "HomeActivity --------------onNewIntent-------------");
        handleIntentPush();
    }

    /**
     * Setting initialized lets HomeOldActivity.onNewIntent pass the forwarded notification to its
     * presenter once; the notification is copied from this intent so it survives the switch.
     */
    private void switchToOldHome() {
        LogHelper.info("切换到主页老人1");
        AQSHApplication.initialized = true;
        Intent oldHome = new Intent(getContext(), HomeOldActivity.class);
        Notify notify = getIntent() != null ? getIntent().getParcelableExtra("data") : null;
        if (notify != null) oldHome.putExtra("data", notify);
        startActivity(oldHome);
        finish();
    }

    /**
     * Location is requested only for devices without the old UI, the inverse of HomeOldActivity.
     * The drawer list is rebuilt on every resume from getApp().getDevices().
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)) {
            requestLocationIfNeeded();
        }
        refreshDevices();
    }


    @Override
    protected void onStart() {
        super.onStart();

        LogHelper.info("LiXian " + "HomeActivity onStart");

        // A pending logout flag with an old-UI device sends the user to HomeOldActivity and clears
        // the flag, so this fires once.
        if(AQSHApplication.loggingOut && DeviceModelRules.isOldUiEnabled(getApp().getCurrentDevice().model)){//退出登陆、新版跳老版情况
            AQSHApplication.loggingOut = false;
            switchToOldHome();
        } else{ //默认情况
            openBuyMemberIfClicked();
        }
    }

    /**
     * Needs initDeviceDrawer to have created deviceAdapter. The add-device sentinel is a new
     * Device that only gets a nickname, and it is appended last, so it is always the final row.
     */
    private void refreshDevices() {
        devices.clear();
        devices.addAll(getApp().getDevices());
        Device addDevice = new Device();
        addDevice.nickname = getResources().getString(R.string.add_device);
        devices.add(addDevice);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * The URL stays null when there is no baby info or path, leaving the placeholder. The
     * signature joins the baby info id with its upload time, or is empty without baby info, so a
     * new upload time changes the signature for the same URL. The session cookie is sent as a
     * header.
     */
    private void loadDeviceAvatar(Device device, ImageView view) {
        BabyInfo babyInfo = getApp().getBabyInfoByDid(device.did);

        String imageUrl = null;
        if (babyInfo != null && babyInfo.path != null){
            imageUrl = ApiClient.buildDownloadUrl(ApiClient.getBaseUrl(), device.did, babyInfo.path);
        }

        ImageLoader.getInstance().newBuilder(getContext())
                .setUrl(imageUrl)
                .setSignature(babyInfo != null ? babyInfo.getBabyInfoId() + (babyInfo.upload_time == null ? "" : babyInfo.upload_time) : "")
                .setHeaders(ImageLoader.HeadersBuilder.create().setCookie(ApiClient.getCookieString()))
                .setPlaceholder(R.drawable.ic_default_headimg)
                .setErrorRes(R.drawable.ic_default_headimg)
                .into(view);
    }
}
