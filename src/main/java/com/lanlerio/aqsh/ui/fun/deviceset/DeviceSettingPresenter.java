/*
 * Drives a device settings screen by building a list of setting entries from the current device's
 * capability flags and model, binding each entry into a RecyclerView row, and routing taps to
 * pages, confirmation dialogs or server lookups that decide which page to open. The list is one
 * ArrayList handed to the adapter in onCreate, so every rebuild clears and refills it in place and
 * then notifies the adapter. Rebuilds happen on create, on a device action event with code 101,
 * and after the app list check has marked new features on the device. Pull-to-refresh reloads the
 * user's device list from the server, and the Callback2 hook stops the refresh indicators. Network
 * calls run on the io scheduler and deliver on the main thread, with the request subscriptions
 * registered under a name.
 */
package com.lanlerio.aqsh.ui.fun.deviceset;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.adapter.ItemAdapter;
import com.lanlerio.aqsh.adapter.ItemBinder;
import com.lanlerio.aqsh.adapter.holder.ItemHolder;
import com.lanlerio.aqsh.event.Callback2;
import com.lanlerio.aqsh.event.EventBus;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.ui.model.SettingItem;
import com.lanlerio.aqsh.utils.AppUriBuilder;
import com.lanlerio.aqsh.utils.ConfigManager;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.ItemClickSupport;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;
import com.lanlerio.securitysdk.response.AppStoreAppInfo;
import com.lanlerio.securitysdk.response.AppStoreSetQueryResponse;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.CollectSmsSetStatusResponse;
import com.lanlerio.securitysdk.response.FindDeviceListByUserIdResponse;
import com.lanlerio.securitysdk.response.WhitelistStateResponse;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.rx.action.AbstractResponseAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own row binder, tap listener, refresh listener and refresh-finished callback, so the
 * adapter, ItemClickSupport and the swipe layout all call back into this one object, which
 * onCreate wires to each of them.
 */
public class DeviceSettingPresenter extends BaseAction<SettingView> implements ItemBinder, ItemClickSupport.OnItemClickListener, OnRefreshListener, Callback2 {
    /**
     * Shared by reference with the adapter and changed only by buildSettingItems; bindItem and
     * onItemClicked index straight into it by position, which is why both check bounds first. The
     * 10 is only an initial capacity, not a limit.
     */
    private final List<SettingItem> settingItems = new ArrayList<>(10);
    /**
     * Created in onCreate; buildSettingItems checks it for null, so a rebuild that happens before
     * onCreate only fills the list without notifying.
     */
    private ItemAdapter<SettingItem> adapter;
    /**
     * Taken from the view in onCreate with load-more disabled; call() relies on it being set and
     * turns off both its refresh and load-more indicators.
     */
    private SwipeToLoadLayout swipeLayout;//下拉刷新layout

    public DeviceSettingPresenter(SettingView mView) {
        super(mView);
    }

    /**
     * 恢复出厂设置
     */
    private void resetFactory() {
        // The device is read when the method runs, so the command targets whichever device is
        // current when the user confirms the dialog, not the one the list was built for.
        final Device device = mView.getApp().getCurrentDevice();
        String command = CommandUrls.buildCommandD43(device.did);

        mView.showLoadingMsg();
        // ResponseCodeChecker is mapped in before the thread switch, so its check runs on the io
        // thread; onNext shows the success message only for code 200, and errors go to
        // NetworkSubscriber's own onError because it is not overridden here.
        registerSubscription("factoryDefault", ApiClient.sendBaseCommand(command)
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                    @Override
                    public void onNext(BaseCmdResponse response) {
                        super.onNext(response);

                        if (response.code == 200) {
                            mView.showShortMessage(R.string.send_success);
                        }
                    }
                }));
    }

    /**
     * 显示短信搜集设置页
     */
    private void showSmsCollectSettings() {
        // The loading dialog is closed in both onNext and onError, so a failed request also
        // removes it.
        mView.showLoadingDialog();
        final Device device = mView.getApp().getCurrentDevice();
        registerSubscription("findDidMessageSetInfo", ApiClient.setCollectSmsStatus(device.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CollectSmsSetStatusResponse>() {
                    @Override
                    public void onNext(CollectSmsSetStatusResponse collectSmsSetStatusResponse) {
                        super.onNext(collectSmsSetStatusResponse);
                        mView.closeDialog();
                        // Status 1 with open 1 goes to the collected SMS list, status 1 with any
                        // other open value goes to the setup home page, status 2 goes straight to
                        // the list, and any other status only closes the dialog without opening
                        // anything.
                        if (collectSmsSetStatusResponse.status == 1) {
                            if (collectSmsSetStatusResponse.open == 1) {
                                Routers.open(mView.getContext(), "SecurityGuard://collect_sms_list");
                            } else {
                                Routers.open(mView.getContext(), "SecurityGuard://collect_sms_home");
                            }
                        } else if (collectSmsSetStatusResponse.status == 2) {
                            Routers.open(mView.getContext(), "SecurityGuard://collect_sms_list");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.closeDialog();
                    }
                }));
    }

    /**
     * 检查应用商店功能（设备版本、设备型号）
     */
    private void checkAppStore() {
        // The store settings are fetched only when the device supports the app store and
        // isUlahEnabled is false; the fetch is asynchronous, so onCreate's first list build
        // finishes before its result arrives.
        Device device = mView.getApp().getCurrentDevice();
        if (DeviceStatusUtils.supportsAppStore(device)) {
            boolean appStoreBlocked = DeviceStatusUtils.isUlahEnabled(device);
            if (!appStoreBlocked) {
                loadAppStoreSetting(false);
            }
        } else {
            LogHelper.info("设备无应用商店功能");
        }
    }

    /**
     * 加载应用商店信息
     */
    private void loadAppStoreSetting(final boolean isConfig) {
        // With isConfig false, a successful query continues to loadAppList, which may flag new
        // features on the device and rebuild the list; with true the response is only stored.
        final Device device = mView.getApp().getCurrentDevice();
        registerSubscription("loadAppStoreSettingForOsVersion", ApiClient.getAppStoreSettings(device.did, device.didId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AppStoreSetQueryResponse>() {
                    @Override
                    public void onNext(AppStoreSetQueryResponse appStoreSetQueryResponse) {
                        super.onNext(appStoreSetQueryResponse);

                        // super.onNext runs first; then a null response, or a status other than 1
                        // below, ends the handling with nothing stored and no follow-up request.
                        if (null == appStoreSetQueryResponse) {
                            return;
                        }

                        if (appStoreSetQueryResponse.status == 1) {
                            LogHelper.print("应用商店相关设置：" + appStoreSetQueryResponse);
                            // Writes into the shared AppSettings instance, so these values replace
                            // whatever an earlier query stored for another device; the system
                            // version is additionally kept per device through putExtra keyed by
                            // did.
                            AppSettings appSettings = AppSettings.getInstance();
                            appSettings.setStatus(appStoreSetQueryResponse.data.d_un_open);
                            appSettings.setLevel(appStoreSetQueryResponse.data.up_open);
                            appSettings.setRatio(appStoreSetQueryResponse.data.did_ram);
                            appSettings.setMode(appStoreSetQueryResponse.data.flow_open);
                            appSettings.setTag(appStoreSetQueryResponse.data.sy_flag);
                            appSettings.putExtra(device.did, appStoreSetQueryResponse.data.d_verno);

                            if (!isConfig) {
                                LogHelper.info("查询是否有设备铃声菜单");
                                // Passes the system version from this same response, so
                                // loadAppList returns at once when the server sent an empty or
                                // missing version.
                                loadAppList(device, appStoreSetQueryResponse.data.d_verno, false);
                            }
                        }
                    }
                }));
    }

    /**
     * 加载白名单设置
     */
    private void loadWhitelistSetting() {
        // Shows a loading dialog with an empty message; onError closes it and onNext closes it
        // before looking at the response.
        mView.showLoadingDialog("");
        registerSubscription("loadWhiteListSetting", ApiClient.getWhitelistState(mView.getApp().getCurrentDevice().did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<WhitelistStateResponse>() {
                               @Override
                               public void onNext(WhitelistStateResponse response) {
                                   mView.closeDialog();
                                   // A null response is treated like an offline device and shows
                                   // the same message as an unrecognised status.
                                   if (null == response) {
                                       mView.showShortMessage(R.string.act_whitelist_not_active_device_offline);
                                       return;
                                   }

                                   // Status 1 with open equal to the string "1" opens the active
                                   // whitelist page; status 1 with any other open value, or status
                                   // 2, opens the not-active page; every other status shows the
                                   // offline message. open is compared as text, so only the exact
                                   // string "1" counts as active.
                                   if (response.status == 1) {
                                       if ("1".equals(response.open)) {
                                           mView.open("SecurityGuard://device_whitelist_active");
                                       } else {
                                           mView.open("SecurityGuard://device_whitelist_not_active");
                                       }
                                   } else if (response.status == 2) {
                                       mView.open("SecurityGuard://device_whitelist_not_active");
                                   } else {
                                       mView.showShortMessage(R.string.act_whitelist_not_active_device_offline);
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   super.onError(e);
                                   mView.closeDialog();
                               }
                           }
                ));
    }

    /**
     * 手动刷新设备设置项
     */
    private void refreshSettings() {
        // Same as buildSettingItems; loadAppList calls it after changing and saving the device
        // flags so the newly enabled entries appear.
        buildSettingItems();
    }

    /**
     * 发送宠物灯指令
     */
    private void sendPetLamp() {
        // Same request shape as resetFactory but built with buildCommandD147; the success message
        // is shown only for response code 200.
        mView.showLoadingMsg();
        final Device mCurrentDevice = mView.getApp().getCurrentDevice();
        String command = CommandUrls.buildCommandD147(mCurrentDevice.did);

        registerSubscription("petlamp", ApiClient.sendBaseCommand(command)
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                    @Override
                    public void onNext(BaseCmdResponse response) {
                        super.onNext(response);

                        if (response.code == 200) {
                            mView.showShortMessage(R.string.send_success);
                        }
                    }
                }));
    }

    /**
     * 查询 APP 商店设置
     * <p>
     * Then opens url: the app store, or the usage time limit page, which reads the watch's system
     * version kept here (as the home screen's item does before opening it).
     */
    private void queryAppStoreSetting(String url) {
        // Both the app store entry and the usage time limit entry go through here, so neither page
        // opens until these settings have been fetched and stored. Unlike loadAppStoreSetting, it
        // stores the system version with setLabel instead of per device and does not go on to
        // loadAppList.
        final Device current = mView.getApp().getCurrentDevice();
        registerSubscription("queryAppStoreSetting", ApiClient.getAppStoreSettings(current.did, current.didId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<AppStoreSetQueryResponse>() {
                               @Override
                               public void accept(AppStoreSetQueryResponse response) {
                                   mView.closeDialog();

                                   // A null response or a status other than 1 shows the not-synced
                                   // dialog instead of opening url. A failed request shows a
                                   // no-network toast.
                                   if (null != response && response.status == 1) {
                                       LogHelper.print("应用商店相关设置：" + response);
                                       AppSettings appSettings = AppSettings.getInstance();
                                       appSettings.setStatus(response.data.d_un_open);
                                       appSettings.setLevel(response.data.up_open);
                                       appSettings.setRatio(response.data.did_ram);
                                       appSettings.setMode(response.data.flow_open);
                                       appSettings.setLabel(response.data.d_verno);
                                       appSettings.setTag(response.data.sy_flag);
                                       mView.open(url);
                                   } else {
                                       showAppStoreNotSyncDialog();
                                   }
                               }
                           }, new AbstractResponseAction<Throwable>() {
                               @Override
                               protected void accept(Throwable val) {
                                   mView.showShortToast(R.string.no_net_connected);
                               }
                           }
                ));
    }

    /**
     * 构建设备设置项列表
     */
    private void buildSettingItems() {
        // Reads the current device and its model once; every check below uses this snapshot, so
        // the list must be rebuilt after the device changes. model is used with equals, so it has
        // to be non-null here.
        final Device mCurrentDevice = mView.getApp().getCurrentDevice();
        String model = mCurrentDevice.model;

        // Clearing first means repeated calls give the same list for the same device, and the
        // order of the add calls below is exactly the order the rows appear on screen.
        settingItems.clear();

        // ---------------------------------基本管理----------------------------------
        //通讯录
        if (mCurrentDevice.TB != 0) {
            // TB is compared with zero, so any non-zero value, including -1, shows the contacts
            // entry.
            settingItems.add(SettingItem.getInstance(5));
        }
        //SOS紧急呼叫
        if (!isModelExcluded(model) && DeviceStatusUtils.hasSoMode(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(0));
        }
        //工作模式
        if (!isModelExcluded(model) && !DeviceStatusUtils.hidesWorkMode(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(2));
        }
        //情景模式
        if (mCurrentDevice.MO == 1 || mCurrentDevice.MO == -1 && DeviceModelRules.isSupportedModel(model)) {
            // && binds tighter than ||, so this reads MO == 1 or (MO == -1 and a supported model).
            // Example: MO 1 shows the entry for any model, MO -1 shows it only when
            // isSupportedModel is true, and MO 0 hides it.
            settingItems.add(SettingItem.getInstance(8));
        }
        //智能护眼
        if (DeviceStatusUtils.isYjEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(53));
        }
        //家人关系
        settingItems.add(SettingItem.getInstance(59));
        //报警信息
        settingItems.add(SettingItem.getInstance(90));

        //久坐提醒
        if (DeviceStatusUtils.isJzEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(87));
        }
        //音量控制
        if (DeviceStatusUtils.hasVcValue(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(86));
        }

        //设备使用时长
        if (DeviceStatusUtils.isAtEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(85));
        }
        //学生信息
        if (DeviceStatusUtils.isSiEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(82));
        }
        //爱运动
        if (DeviceStatusUtils.isAydEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(83));
        }
        if (DeviceStatusUtils.isUtEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(84));
        }
        //应用使用
        if (DeviceStatusUtils.isJgEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(81));
        }
        //血压
        if (DeviceStatusUtils.isBpTwo(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(80));
        }
        if (DeviceStatusUtils.supportsFunWp(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(78));
        }
        //呼叫记录
        if (DeviceStatusUtils.isJlEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(79));
        }
        //分时时长设置
        if (DeviceStatusUtils.hasTsSet(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(77));
        }
        // 监听
        if (DeviceStatusUtils.isMtEnabledAndLocaleOk(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(1));
        }

        //日程
        if (DeviceStatusUtils.hasCsMode(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(88));
        }
        //运动数据
        if (DeviceStatusUtils.isYdEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(74));
        }
        //云相册
        if (DeviceStatusUtils.isPvOrDpEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(76));
        }
        //新朋友
        if (DeviceStatusUtils.supportsNewFriends(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(67));
        }
        //免打扰
        if (DeviceStatusUtils.isDentalModeActive(mCurrentDevice)) {
            SettingItem item = SettingItem.getInstance(3);
            // The label depends on the model: g72grb gets do_not_disturb, a standard model gets
            // dnd2, and any other model keeps the label set by getInstance.
            if (model.equals("g72grb")) {
                item.label = R.string.do_not_disturb;
            } else if (DeviceModelRules.isStandardModel(mCurrentDevice.model)) {
                item.label = R.string.dnd2;
            }
            settingItems.add(item);
        }
        //安全围栏
        if (DeviceStatusUtils.isJxEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(40));
        }
        //体温
        if (DeviceStatusUtils.isBtOneOrTwo(mCurrentDevice)) {
            SettingItem item = SettingItem.getInstance(66);
            // adjustResource receives the device before the entry is added, so this entry can
            // differ between devices that both pass the Bt check.
            item.adjustResource(mCurrentDevice);
            settingItems.add(item);
        }
        //摔倒检测
        if (mCurrentDevice.SD == 1) {
            // SD must be exactly 1; -1 or any other value hides fall detection, unlike the MO and
            // PP checks, which also accept -1 for certain models.
            settingItems.add(SettingItem.getInstance(23));
        }
        //短信设置
        if (DeviceStatusUtils.hasMeState(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(4));
        }
        //短信收集
        if (DeviceStatusUtils.hasCtState(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(62));
        }
        // 友情号码
        if (!isModelExcluded(model) && (mCurrentDevice.PP == -1 && DeviceModelRules.isUnclassifiedModel(model)
                || mCurrentDevice.PP == 1)) {
            // As with MO, the PP condition reads PP == 1, or PP == -1 with an unclassified model.
            // Example: PP -1 on an unclassified model shows friend numbers, PP -1 on any other
            // model hides it, and PP 1 shows it everywhere.
            settingItems.add(SettingItem.getInstance(11));
        }
        //视频
        if (DeviceStatusUtils.hasVsCategoryOneToFive(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(70));
        }
        // 宝贝联络簿
        if (DeviceModelRules.isLegacyDevice(model)) {
            settingItems.add(SettingItem.getInstance(6));
        }
        // 闹钟/投喂提醒
        if (model.equals("g72gra") || DeviceStatusUtils.isAcActiveForModel(mCurrentDevice)
                && DeviceStatusUtils.hasAcState(mCurrentDevice)) {
            // && binds tighter than ||, so g72gra always gets this entry while other models need
            // both Ac checks; for g72gra the label and icon are swapped for the feed reminder.
            SettingItem item = SettingItem.getInstance(13);
            if (model.equals("g72gra")) {
                item.label = R.string.feed_reminder;
                item.icon = R.drawable.icon_feed_reminder;
            }
            settingItems.add(item);

        }

        //设备铃声
        if (mCurrentDevice.DD == 1) {
            settingItems.add(SettingItem.getInstance(17));
        }
        //白名单
        if (DeviceStatusUtils.isRpEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(89));
        }
        //wifi
        if (DeviceStatusUtils.isWfEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(60));
        }
        // ---------------------------------系统设置------------------------------------------------------
        if (!DeviceModelRules.isNtFamily(mCurrentDevice.model)) {
            //时区设置
            if (DeviceStatusUtils.hasLgValue(mCurrentDevice)) {
                // Outside the Nt family, a device with an Lg value gets separate time zone (48)
                // and language (47) entries, while one without gets only the combined language and
                // time zone entry (14); Nt family devices get none of the three.
                settingItems.add(SettingItem.getInstance(48));
            } else {
                settingItems.add(SettingItem.getInstance(14));
            }
        }

        if (!DeviceModelRules.isNtFamily(mCurrentDevice.model) && DeviceStatusUtils.hasLgValue(mCurrentDevice)) {
            //语言
            settingItems.add(SettingItem.getInstance(47));
        }
        //APN
        if (!DeviceModelRules.isNtFamily(mCurrentDevice.model) && PreferenceStore.getInstance(mView.getContext()).getBoolean("apn")) {
            // This entry depends on the local boolean preference "apn" rather than on the device,
            // so once that flag is set on this phone every non-Nt device shows it.
            settingItems.add(SettingItem.getInstance(24));
        }
        if (DeviceStatusUtils.isFrEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(72));
        }
        //自动接听
        if (DeviceStatusUtils.isAaEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(73));
        }
        //开关设置
        if (DeviceStatusUtils.hasAnyMode(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(25));
        }
        //开关机
        if (DeviceStatusUtils.isOfEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(46));
        }

        //应用商店
        if (DeviceStatusUtils.supportsAppStore(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(68));
        }


        //RTOS应用商店
        if (DeviceStatusUtils.isRtEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(75));
        }

        // ------------------------------------------------------------------
        if (model.equals("g72gra")) {
            settingItems.add(SettingItem.getInstance(34));
        }
        if (model.equals("g72gra")
                || model.equals("g72grb")) {
            settingItems.add(SettingItem.getInstance(35));
            settingItems.add(SettingItem.getInstance(38));
        } else if (DeviceStatusUtils.isRrEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(52));
        }


        // Entry 16 is added for every device regardless of flags.
        settingItems.add(SettingItem.getInstance(16));
        if (DeviceStatusUtils.isFdEnabled(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(51));
        }
        if (DeviceStatusUtils.supportsFactoryReset(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(50));
        }
        if (DeviceStatusUtils.supportsRemoteShutdown(mCurrentDevice)) {
            settingItems.add(SettingItem.getInstance(9));
        }
        // Nt family devices skip the time zone, language and APN entries above and get entry 58 at
        // the end instead.
        if (DeviceModelRules.isNtFamily(mCurrentDevice.model)) {
            settingItems.add(SettingItem.getInstance(58));
        }
        // The list has already been refilled; notifying redraws every row because positions may
        // have shifted.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置刷新
     */
    private void subscribeSettingRefresh() {
        // Listens on the app-wide event bus and rebuilds the list on the main thread for
        // DeviceActionEvent code 101 only; unlike the network calls, this subscription is
        // registered without a name.
        registerSubscription(EventBus.getInstance().ofType(DeviceActionEvent.class)
                .filter(new Func1<DeviceActionEvent, Boolean>() {
                    @Override
                    public Boolean call(DeviceActionEvent event) {
                        return event.code == 101;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<DeviceActionEvent>() {
                    @Override
                    public void onNext(DeviceActionEvent deviceActionEvent) {
                        super.onNext(deviceActionEvent);
                        buildSettingItems();
                    }
                })
        );

    }

    /**
     * 恢复出厂设置确认
     */
    private void confirmFactoryReset() {
        // The reset command is sent only from the click listener passed to this dialog.
        SgAlertDialog.newInstance(mView.getContext().getString(R.string.ensure_default_factory), new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //恢复出厂设置按钮监听事件
                resetFactory();
            }
        }).show(mView.getSupportFragmentManager(), null);
    }

    /**
     * 提示APP商店未同步完成弹窗
     */
    private void showAppStoreNotSyncDialog() {
        // Information only: the ensure button is hidden and the cancel button is relabelled, bold
        // and black, leaving it as the single visible action.
        SgAlertDialog dialog = SgAlertDialog.newInstance(mView.getContext().getString(R.string.act_app_store_txt_not_syn_tip));
        dialog.setCancelText(R.string.act_app_store_txt_i_know);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setEnsureVisible(false);
        dialog.setBoldCancel(true);
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Same pattern as confirmFactoryReset, sending the pet lamp command only from the dialog's
     * click listener.
     */
    private void confirmPetLamp() {
        SgAlertDialog.newInstance(mView.getContext().getString(R.string.ensure_pet_lamp), new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //宠物灯开关按钮监听事件
                sendPetLamp();
            }
        }).show(mView.getSupportFragmentManager(), null);
    }


    /**
     * Positions outside the list are ignored. An id of -1 marks a separator row with a grey
     * background, all children hidden and a height of 12 dp; other rows are 50 dp with the
     * selector background. The height is written into the holder's existing LayoutParams object,
     * and each branch sets the visibility of the views a recycled holder may have left in the
     * other state.
     */
    @Override
    public void bindItem(ItemHolder holder, int pos) {
        if (pos < 0 || pos >= settingItems.size()) {
            return;
        }
        SettingItem item = settingItems.get(pos);

        final ViewGroup.LayoutParams params = holder.containerView.getLayoutParams();

        if (item.id == -1) {
            holder.containerView.setBackgroundColor(ResourcesCompat.getColor(mView.getContext().getResources(), R.color.grey_280, mView.getContext().getTheme()));

            holder.iconView.setVisibility(View.GONE);
            holder.labelView.setVisibility(View.GONE);
            if (null != holder.indicatorView) {
                holder.indicatorView.setVisibility(View.GONE);
            }

            if (null != holder.titleView) {
                holder.titleView.setVisibility(View.GONE);
            }

            params.height = ScreenUtils.dpToPx(mView.getContext(), 12.0F);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.VISIBLE);

            holder.iconView.setImageResource(item.icon);
            holder.labelView.setText(item.label);

            if (null != holder.switchView) {
                holder.switchView.setVisibility(View.GONE);
            }

            // Without data the row shows the indicator and makes the title INVISIBLE, keeping its
            // space; with data the indicator is removed and the title shows the text.
            // indicatorView, titleView and switchView are null-checked, so holders without them
            // still bind.
            if (item.data == null) {
                if (null != holder.indicatorView) {
                    holder.indicatorView.setVisibility(View.VISIBLE);
                }

                if (null != holder.titleView) {
                    holder.titleView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (null != holder.indicatorView) {
                    holder.indicatorView.setVisibility(View.GONE);
                }

                if (null != holder.titleView) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(item.data);
                }
            }

            params.height = ScreenUtils.dpToPx(mView.getContext(), 50.0F);
            holder.containerView.setBackgroundResource(R.drawable.sel_common_item);
        }
    }

    /**
     * Runs as the Callback2 that onRefresh hands to resetDeviceInfo; reloadDevices calls its
     * listener on both success and error, so either outcome ends the refresh indicators.
     */
    @Override
    public void call() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setLoadingMore(false);
    }

    @Override
    public void onItemClicked(RecyclerView parent, int position, View v) {
        LogHelper.print("--------item clicked---------" + position);
        // Dispatch uses the item's id, not its position, so reordering buildSettingItems does not
        // change routing; an id with no case, such as the -1 separator, does nothing.
        if (position < 0 || position >= settingItems.size()) {
            return;
        }
        SettingItem settingItem = settingItems.get(position);
        switch (settingItem.id) {
            case 0:
                mView.open("SecurityGuard://device/sos");
                break;

            case 1:
                mView.open("SecurityGuard://device/monitor");
                break;

            case 2:
                mView.open("SecurityGuard://device/workmode");
                break;

            case 3:
                mView.open("SecurityGuard://device/dnd");
                break;

            case 4:
                mView.open("SecurityGuard://device/smsSetting");
                break;

            case 5:
                mView.open("SecurityGuard://device/phoneBook");
                break;

            case 6:
                mView.open("SecurityGuard://device/babyContact");
                break;

            case 8:
                mView.open("SecurityGuard://device/profile");
                break;

            case 9:
                mView.open("SecurityGuard://device/remoteShutdown");
                break;

            case 11:
                mView.open("SecurityGuard://device/friends");
                break;

            case 13:
                mView.open("SecurityGuard://device/clock");
                break;

            case 14:
                mView.open("SecurityGuard://languageAndTimeZone");
                break;

            case 16:
                mView.open("SecurityGuard://device/LBS");
                break;

            // The ringtone item reuses the clock page and is told apart by key_type 1, passed as a
            // byte extra (the route has no typed parameters, so a URL parameter would arrive as a
            // string and read back as 0).
            case 17: {
                //设备铃声
                android.content.Intent intent = Routers.resolve(mView.getContext(), "SecurityGuard://device/clock");
                intent.putExtra("key_type", (byte) 1);
                mView.getContext().startActivity(intent);
                break;
            }

            case 23:
                mView.open("SecurityGuard://device/falls");
                break;

            case 24:
                mView.open("SecurityGuard://apn/set");
                break;

            case 25:
                mView.open("SecurityGuard://device/toggleSetting");
                break;

            // Pet lamp and factory reset send a command after a confirm dialog instead of opening
            // a page.
            case 34:
                confirmPetLamp();
                break;
            // 35 and 52 share one recording route.
            case 35:
            case 52:
                Routers.open(mView.getContext(), "SecurityGuard://remote/record");
                break;
            case 38:
                confirmFactoryReset();
                break;
            case 40:
                Routers.open(mView.getContext(), "SecurityGuard://device/security");
                break;
            case 46:
                Routers.open(mView.getContext(), "SecurityGuard://device/onOff");
                break;
            case 47:
                Routers.open(mView.getContext(), "SecurityGuard://setting/language");
                break;
            case 48:
                Routers.open(mView.getContext(), "SecurityGuard://setting/timezone");
                break;
            // 50 and 51 open the same remote shutdown path with PARAM 1 or 2, while case 9 opens
            // that page with no parameter.
            case 50:
                mView.open(AppUriBuilder.create().setPath("device/remoteShutdown")
                        .addParam("PARAM", 1).build());
                break;
            case 51:
                mView.open(AppUriBuilder.create().setPath("device/remoteShutdown")
                        .addParam("PARAM", 2).build());
                break;
            case 53:
                Routers.open(mView.getContext(), "SecurityGuard://nightmode");
                break;
            case 58:
                Routers.open(mView.getContext(), "SecurityGuard://cachecmd");
                break;
            case 59:
                Routers.open(mView.getContext(), "SecurityGuard://account/familyMember");
                break;
            case 60:
                Routers.open(mView.getContext(), "SecurityGuard://device/wifi");
                break;
            // Cases 62, 68, 84 and 89 first fetch state from the server and choose or gate the
            // page in the response handler, so a failed request opens no page.
            case 62:
                showSmsCollectSettings();
                break;
            // Temperature and cloud album choose between two pages by checking the current device
            // again at tap time, not the one the list was built from.
            case 66:
                if (DeviceStatusUtils.isBtTwo(mView.getApp().getCurrentDevice())) {
                    mView.open("SecurityGuard://tempMeasure");
                } else {
                    mView.open("SecurityGuard://temp");
                }
                break;
            case 67:
                Routers.open(mView.getContext(), "SecurityGuard://new_friends");
                break;
            case 68:
                queryAppStoreSetting("SecurityGuard://appStore");
                break;
            case 70:
                mView.open("SecurityGuard://video_jh");
                break;
            case 72:
                mView.open("SecurityGuard://device_fr");
                break;
            case 73:
                mView.open("SecurityGuard://auto_jt");
                break;
            case 74:
                mView.open("SecurityGuard://new_sport");
                break;
            case 75:
                mView.open("SecurityGuard://rtosStore");
                break;
            case 76:
                if (DeviceStatusUtils.hasAlternateMode(mView.getApp().getCurrentDevice())) {
                    mView.open("SecurityGuard://cloud_album_and_photowall");
                } else {
                    mView.open("SecurityGuard://cloud_album");
                }
                break;
            case 77:
                mView.open("SecurityGuard://time_rule");
                break;
            case 78:
                mView.open("SecurityGuard://bd_wp_first");
                break;
            case 79:
                mView.open("SecurityGuard://call_log");
                break;
            case 80:
                mView.open("SecurityGuard://rtos_bp");
                break;
            case 81:
                mView.open("SecurityGuard://app_control");
                break;
            case 82:
                mView.open("SecurityGuard://student_info");
                break;
            case 83:
                mView.open("SecurityGuard://love_sport");
                break;
            case 84:
                queryAppStoreSetting("SecurityGuard://ut_limit");
                break;
            case 85:
                mView.open("SecurityGuard://device_use_lenth");
                break;
            case 86:
                mView.open("SecurityGuard://volumeControl");
                break;
            case 87:
                mView.open("SecurityGuard://SedentaryRemind");
                break;
            case 88:
                mView.open("SecurityGuard://device/newschedule");
                break;
            case 89:
                loadWhitelistSetting();
                break;
            case 90:
                mView.open("SecurityGuard://device/alarmInfo");
                break;
            default:
                break;
        }
    }

    /**
     * With isConfig true a successful response is only scanned; with false a non-empty list marks
     * features on the device, saves it and rebuilds the settings list.
     */
    public void loadAppList(final Device device, String sysVersion, final boolean isConfig) {
        // TextUtils.isEmpty also covers null, so a missing version ends here before any request is
        // made.
        if (TextUtils.isEmpty(sysVersion)) {
            LogHelper.info("手表系统版本为空！请退出重试！");
            return;
        }

        registerSubscription("getAppList", ApiClient.getAppStoreAppInfo(device.did, device.didId, sysVersion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<AppStoreAppInfo>() {

                    @Override
                    public void onNext(AppStoreAppInfo appStoreAppInfo) {
                        super.onNext(appStoreAppInfo);
                        if (null == appStoreAppInfo) {
                            return;
                        }
                        if (appStoreAppInfo.status == 1) {
                            LogHelper.print("App 列表：" + appStoreAppInfo.data);
                            List<AppInfoModel> list = appStoreAppInfo.data;

                            // Nothing is changed or saved when the status is not 1 or the list is
                            // null or empty, so hasCheck keeps its earlier value in those cases.
                            if (null != list && list.size() > 0) {
                                boolean hasTerabox = false;
                                boolean hasChildSport = false;
                                // Each entry is matched on app_uid; one pass can set both flags,
                                // and duplicate entries just set the same flag again.
                                for (int i = 0; i < appStoreAppInfo.data.size(); i++) {
                                    AppInfoModel bean = appStoreAppInfo.data.get(i);
                                    if ("com.galtenix.terabox".equals(bean.app_uid)) {
                                        hasTerabox = true;
                                    }
                                    // 儿童运动
                                    if ("com.galtenix.childsport".equals(bean.app_uid)) {
                                        hasChildSport = true;
                                    }
                                }

                                // Flags are only raised to 1 and never cleared here, so an app
                                // missing from a later list leaves TE and YD as they were.
                                // Example: a list holding only the childsport uid sets YD and
                                // hasYD to 1, leaves TE untouched, sets hasCheck to 1, saves and
                                // rebuilds.
                                if (!isConfig) {
                                    LogHelper.info("显示设备铃声菜单");
                                    if (hasTerabox) {
                                        device.TE = 1;
                                    }
                                    if (hasChildSport) {
                                        device.YD = 1;
                                        device.hasYD = 1;
                                    }
                                    // The device object is changed in memory and saved through
                                    // DeviceDao; refreshSettings then rebuilds from
                                    // getCurrentDevice, which is this same object when the call
                                    // came from checkAppStore.
                                    device.hasCheck = 1;
                                    (new DeviceDao()).save(device);
                                    refreshSettings();
                                }
                            }
                        }
                    }
                }));
    }

    private boolean isModelExcluded(String model) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The adapter wraps the settingItems list itself, so later clear and add calls change what
        // it shows once it is notified.
        adapter = new ItemAdapter<>(
                mView.getContext(),
                settingItems,
                this, R.layout.item_setting);

        swipeLayout = mView.getSwipeToLoadLayout();
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = mView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext()));
        recyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(this);

        // checkAppStore only starts a request, so the synchronous buildSettingItems fills the list
        // first and a later loadAppList result rebuilds it; the event subscription is made last.
        checkAppStore();
        buildSettingItems();
        subscribeSettingRefresh();
    }

    @Override
    public void onRefresh() {
        // Passes itself as the Callback2 whose call() turns off the refresh indicators.
        mView.resetDeviceInfo(this);
    }

    /**
     * Refetches every device for the current user, stores them through ConfigManager, broadcasts a
     * device list load, then calls listener; listener may be null, and it is also called when any
     * step fails.
     */
    public void reloadDevices(final Callback2 listener) {
        LogHelper.print("----------resetDeviceInfo------------");

        // Observable.just reads the current user at once on the calling thread; only the flatMap
        // request and the parsing in map run on the io scheduler, and the result arrives on the
        // main thread.
        registerSubscription("resetDeviceInfo",
                Observable.just(mView.getApp().getCurrentUser())
                        .flatMap(new Func1<User, Observable<FindDeviceListByUserIdResponse>>() {
                            @Override
                            public Observable<FindDeviceListByUserIdResponse> call(User user) {
                                return ApiClient.getDeviceListByUser(user.getUserId(), user.loginname);
                            }
                        })
                        .map(new Func1<FindDeviceListByUserIdResponse, FindDeviceListByUserIdResponse>() {
                            @Override
                            public FindDeviceListByUserIdResponse call(FindDeviceListByUserIdResponse response) {
                                // Parsing and saving happen only for status 1; any other status
                                // passes the response through unchanged, and onNext still
                                // broadcasts the list load and calls the listener.
                                if (response.status == 1) {
                                    User user = mView.getApp().getCurrentUser();
                                    String total_did_id = response.total_did_id;
                                    String total_did_model = response.total_did_model;
                                    String didstr = response.didstr;
                                    String total_did_config = response.total_did_config;

                                    String didrole = response.didrole;

                                    // A null or empty id list throws, which RxJava routes to
                                    // onError, so the listener is called but nothing is saved or
                                    // broadcast.
                                    List ids = StringHelper.splitToPairs(total_did_id, ",", "-");

                                    if (ids == null || ids.isEmpty()) {
                                        throw new RuntimeException();
                                    }
                                    // The model, name, config and role strings are split with the
                                    // same "," and "-" separators as the ids; each config value is
                                    // then split again with "_" and ":" into its own map under the
                                    // same key.
                                    Map<String, String> models = StringHelper.splitToMap(total_did_model, ",", "-");

                                    Map<String, String> names = StringHelper.splitToMap(didstr, ",", "-");

                                    Map<String, String> configsInString = StringHelper.splitToMap(total_did_config, ",", "-");

                                    Map<String, String> role = StringHelper.splitToMap(didrole, ",", "-");

                                    Map<String, Map<String, String>> configs = new HashMap<>();
                                    Set<Map.Entry<String, String>> entrySet = configsInString.entrySet();
                                    for (Map.Entry<String, String> entry : entrySet) {
                                        Map<String, String> singleConfig = StringHelper.splitToMap(entry.getValue(), "_", ":");
                                        configs.put(entry.getKey(), singleConfig);
                                    }

                                    PreferenceStore navsp = PreferenceStore.getInstance(mView.getContext());
                                    // The stored current device id, or an empty string when none
                                    // is stored, is passed so saveDevices receives the earlier
                                    // selection.
                                    String currentId = navsp.getStringOr("CURRENT_DID", "");
                                    ConfigManager.saveDevices(ids, models, role, names, configs, currentId, null, mView.getApp(), user, navsp);
                                }
                                return response;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<FindDeviceListByUserIdResponse>() {
                            @Override
                            public void onNext(FindDeviceListByUserIdResponse response) {
                                super.onNext(response);
                                LogHelper.print("-------------重新加载了设备-----------------");
                                // The broadcast comes first and the listener second; on error only
                                // the listener runs.
                                DeviceActionEvent.sendDeviceListLoad();
                                if (listener != null) {
                                    listener.call();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (listener != null) {
                                    listener.call();
                                }
                            }
                        }));
    }


}
