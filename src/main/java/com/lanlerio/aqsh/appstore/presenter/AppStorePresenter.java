/*
 * Runs an app store home screen for the current device. The first onResume loads the recommended
 * app ids and then the full app list. Later resumes reload only the list. From the list, supported
 * recommended apps are picked out for a four-column grid. onCreate wires the main list, the banner
 * click and an optional category row. Tapping an app's action button checks its status, support
 * flag and storage before a popup offers LTE ("2") or Wi-Fi ("1") download. The chosen type sends
 * a command, deducts local storage and marks the app downloading. The selectedApp field is shared
 * state: it is set by click handlers and read when the download command returns.
 */
package com.lanlerio.aqsh.appstore.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.aqsh.appstore.activities.AppDetailsActivity;
import com.lanlerio.aqsh.appstore.adapter.AppListAdapter;
import com.lanlerio.aqsh.appstore.adapter.AppStoreClassfyAdapter;
import com.lanlerio.aqsh.appstore.adapter.AppStoreRecommendAdapter;
import com.lanlerio.aqsh.rtos.view.BannerPageView;
import com.lanlerio.aqsh.rtos.view.DialogView;
import com.lanlerio.aqsh.data.entity.AppActInfoEntry;
import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.data.entity.AppStoreBannerEntry;
import com.lanlerio.aqsh.data.entity.AppStoreClassfyEntry;
import com.lanlerio.aqsh.data.entity.AppStoreRecommendEntry;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.dao.AppActInfoDao;
import com.lanlerio.aqsh.data.dao.BaseDao;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.aqsh.utils.DeviceStatusUtils;
import com.lanlerio.aqsh.utils.SpaceItemDecoration;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.ToastUtils;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.aqsh.utils.ScreenUtils;
import com.lanlerio.aqsh.utils.image.GlideImageLoader;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppStoreAppInfo;
import com.lanlerio.securitysdk.response.AppStoreBannerResponse;
import com.lanlerio.securitysdk.response.AppStoreClassfyResponse;
import com.lanlerio.securitysdk.response.AppStoreRecommendResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.DateUtils2;
import com.lanlerio.util.PreferenceStore;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import app.rx.action.MappingFunc;

/**
 * 应用商店的Presenter，主要是应用商店首页使用
 */
public class AppStorePresenter extends BaseAction<BannerPageView> implements DialogView, View.OnClickListener{

    // 推荐列表的适配器
    private AppStoreRecommendAdapter recommendAdapter;
    // 应用列表条目的点击回调
    private AppListAdapter.OnAppClickListener itemActionListener;
    // 分类功能是否开启
    private boolean classifyEnabled;
    /**
     * Created only in onCreate when the category switch is on; loadClassifies dereferences it, so
     * it must be called after that creation.
     */
    public AppStoreClassfyAdapter classifyAdapter;
    // 选择下载方式的弹窗
    private PopupWindow downloadTypeWindow;
    /**
     * Created in onCreate and used by the list-load callback, the tip dialogs and
     * onActivityResult, so all of them depend on onCreate having run first.
     */
    private AppListAdapter appListAdapter;
    // 选中的应用
    private AppInfoModel selectedApp;
    // 存放活动的集合
    private List<AppActInfoEntry> actInfos;
    /**
     * The banner matching the device type. It stays null until loaded or when no banner matches,
     * and banner clicks do nothing while it is null.
     */
    private AppStoreBannerEntry bannerEntry;
    // 是否获取到了推荐的数据
    private boolean recommendLoaded;
    // 存放推荐应用的列表
    private List<AppInfoModel> recommendApps = new ArrayList<>();
    // 存放推荐应用唯一码的集合
    private Map<String, String> recommendAppUids = new HashMap<>();
    // 存放分类展示的集合
    private List<AppStoreClassfyEntry> classifyEntries = new ArrayList<>();

    /**
     * Built once here and reused for every download command; sendDownloadCommand shows it and both
     * of its callbacks dismiss it.
     */
    private Dialog downloadingDialog;

    /**
     * super must set mView before the dialog is built, because both the context and getString
     * resolve through mView.
     */
    public AppStorePresenter(BannerPageView baseView) {
        super(baseView);
        downloadingDialog = LoadingDialog.create(baseView.getContext())
                .createLoadingDialogWithTip(getString(R.string.app_store_txt_commend_sending));
    }

    // 获取推荐应用，完成后再加载应用列表
    private void loadRecommendList() {
        // The subscription is registered under a key, tying it to the base action's subscription
        // handling.
        registerSubscription("findAppStoreRecommend",
                ApiClient.findAppStoreRecommend().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<AppStoreRecommendResponse>() {
            @Override
            public void accept(AppStoreRecommendResponse response) {
                // This is set on any successful reply, even a non-1 status, so later resumes skip
                // straight to loadAppList. The error path leaves it false, so the next resume
                // retries.
                recommendLoaded = true;
                if (response.status == 1) {
                    AppStoreRecommendEntry data = response.data;
                    if (data != null && data.app_con != null) {
                        for (int i = 0; i < response.data.app_con.size(); i++) {
                            // Only key presence matters; loadAppList tests get() != null, so the
                            // empty-string values are placeholders and duplicate uids collapse.
                            recommendAppUids.put(response.data.app_con.get(i).app_uid, "");
                        }
                    }
                }
                // The list load is chained after the recommendation ids arrive, on both success
                // and error, so the mapping step in loadAppList sees whatever ids were collected.
                loadAppList();
            }
        }, new AbstractResponseAction<Throwable>() {
            @Override
            public void accept(Throwable e) {
                loadAppList();
            }
        }));
    }

    // 查找应用对应的、仍在有效期内的活动
    private AppActInfoEntry findActInfo(String appUid) {
        // Callers must ensure actInfos is non-null. The first entry whose uid matches decides the
        // result: if that entry is outside its time window, null is returned even if a later entry
        // for the same uid is active. Example: entries [A expired, A active] gives null.
        if (actInfos.size() > 0) {
            for (int i = 0; i < actInfos.size(); i++) {
                AppActInfoEntry entry = actInfos.get(i);
                if (appUid.equals(entry.app_uid)) {
                    if (DateUtils2.isNowBetween(entry.begin_time, entry.end_time)) {
                        return entry;
                    }
                    return null;
                }
            }
        }
        return null;
    }

    // 获取应用列表，并从中筛选出推荐应用
    private void loadAppList() {
        // A fresh loading dialog is created on every call and dismissed on each exit path below.
        Dialog loadingDialog = LoadingDialog.create(mView.getContext()).createLoadingDialog();
        loadingDialog.show();
        Device device = mView.getApp().getCurrentDevice();
        String deviceInfo = AppSettings.getInstance().getLabel();
        // Without a device label the request is not sent and only a toast is shown, so the list
        // keeps its previous rows.
        if (TextUtils.isEmpty(deviceInfo)) {
            loadingDialog.dismiss();
            ToastUtils.obtain().setMessage(getString(R.string.app_store_txt_device_info_null)).show();
            return;
        }
        registerSubscription("getAppList",
                ApiClient.getAppStoreAppInfo(device.did, device.didId, deviceInfo).map(new MappingFunc<AppStoreAppInfo, AppStoreAppInfo>() {
            @Override
            public AppStoreAppInfo transform(AppStoreAppInfo info) {
                // This mapping runs on the io scheduler before results reach the main thread.
                // recommendApps is rebuilt only when there are recommendation ids and the status
                // is 1; otherwise it keeps its earlier contents.
                if (!recommendAppUids.isEmpty() && info.status == 1) {
                    recommendApps.clear();
                    if (info.data != null) {
                        for (int i = 0; i < info.data.size(); i++) {
                            AppInfoModel model = info.data.get(i);
                            // Any support flag other than "0", including null, qualifies. Example:
                            // ids {A,B} and apps A(flag 1), B(flag 0), C(flag 1) give only A as
                            // recommended.
                            if (!"0".equals(model.support_flag) && recommendAppUids.get(model.app_uid) != null) {
                                model.isRecommend = true;
                                recommendApps.add(model);
                            }
                        }
                    }
                }
                return info;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<AppStoreAppInfo>() {
            @Override
            public void accept(AppStoreAppInfo info) {
                loadingDialog.dismiss();
                // Activity entries are reread from local storage on every list load and handed to
                // the adapter before the rows are replaced, so badges match current data.
                BaseDao<AppActInfoEntry> dao = new AppActInfoDao();
                actInfos = dao.findAll();
                appListAdapter.setActInfos(actInfos);
                if (info != null && info.status == 1) {
                    LogHelper.info("App \u5217\u8868\uff1a" + info.data);
                    // Rows are replaced only on status 1; any other status leaves the current list
                    // shown.
                    appListAdapter.clearApps();
                    appListAdapter.addApps(info.data);
                    appListAdapter.notifyDataSetChanged();
                }
                // The footer holds the recommendation grid and is hidden when nothing qualifies.
                if (recommendApps.isEmpty()) {
                    mView.getFooterView().setVisibility(View.GONE);
                } else {
                    mView.getFooterView().setVisibility(View.VISIBLE);
                    // Later loads reuse the existing adapter. Only the first load sets the grid
                    // layout and adds the spacing decoration, since adding a decoration on each
                    // load would stack the spacing.
                    if (recommendAdapter != null) {
                        recommendAdapter.setActivityEntries(actInfos);
                        recommendAdapter.replaceData(recommendApps);
                    } else {
                        mView.getFirstList()
                                .setLayoutManager(new GridLayoutManager(mView.getContext(), 4));
                        mView.getFirstList()
                                .addItemDecoration(new SpaceItemDecoration(ScreenUtils.dip2px(mView.getContext(), 9.0F),
                                4));
                        recommendAdapter = new AppStoreRecommendAdapter(mView.getContext(), recommendApps, itemActionListener);
                        recommendAdapter.setActivityEntries(actInfos);
                        mView.getFirstList().setAdapter(recommendAdapter);
                    }
                }
            }
        }, new AbstractResponseAction<Throwable>() {
            @Override
            protected void accept(Throwable e) {
                // On failure the dialog is closed and the list is left as it was.
                loadingDialog.dismiss();
            }
        }));
    }

    // 获取banner的内容
    private void loadBanner() {
        registerSubscription("getBannerInfo",
                ApiClient.getAppStoreBanner().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<AppStoreBannerResponse>() {
            @Override
            public void accept(AppStoreBannerResponse response) {
                // A status of 1 is taken to mean data is non-null; only the size is checked.
                if (response.status == 1 && response.data.size() > 0) {
                    // The match depends on the current device's type, so a device with no matching
                    // entry gets no banner image.
                    bannerEntry = findBannerEntry(response.data);
                    if (bannerEntry != null) {
                        GlideImageLoader.loadImageWithDefaults(mView.getActivity(), bannerEntry.banner,
                                mView.getBannerView());
                    }
                }
            }
        }, new AbstractResponseAction<Throwable>() {
            @Override
            protected void accept(Throwable e) {}
        }));
    }

    // 剩余空间是否足够安装选中的应用
    private boolean hasEnoughRom() {
        // Ratio is the remaining storage shown with an "M" suffix in updateRomTips. Example: ratio
        // 120 and size 80 gives 40, so it fits; size 130 does not. An exact fit (difference 0)
        // also counts as enough.
        return selectedApp != null && AppSettings.getInstance().getRatio() - selectedApp.size >= 0.0F;
    }

    // 选中的应用是否支持安装
    private boolean isSupported() {
        // Only the flag "1" passes here, which is stricter than the recommendation filter, where
        // only "0" is excluded.
        return selectedApp != null && "1".equals(selectedApp.support_flag);
    }

    /**
     * Only status 0 moves to 1; an app at status 3 keeps its status after a command is sent.
     */
    private void markDownloading(AppInfoModel model) {
        if (model != null && model.status == 0) {
            model.status = 1;
        }
    }

    // 带“不再提醒”选项的提示框
    private void showCompleteTipDialog(String message, String remindKey) {
        // The listener given to the dialog stores the remind key as true, so onDownloadCommandSent
        // skips this tip for that download type afterwards.
        SgAlertDialog dialog = SgAlertDialog.newInstance(message, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceStore.getInstance(mView.getContext()).putBoolean2(remindKey, true);
            }
        });
        // The list is refreshed when the dialog closes, so the status change from markDownloading
        // appears then rather than behind the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                appListAdapter.notifyDataSetChanged();
            }
        });
        dialog.setCancelText(R.string.app_store_txt_do_not_remind);
        dialog.setEnsureText(R.string.app_store_txt_i_know);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setEnsureTextColor(R.color.textBlack);
        dialog.setBoldCancel(true);
        dialog.setBoldEnsure(true);
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    private void showNotEnoughRomDialog() {
        SgAlertDialog dialog = SgAlertDialog.newInstance(getString(R.string.app_store_txt_not_enough_ram_tip));
        dialog.setEnsureVisible(false);
        dialog.setCancelText(R.string.app_store_txt_i_know);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setBoldCancel(true);
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Same single-button layout as showNotEnoughRomDialog, but it takes the message as a
     * parameter.
     */
    private void showTipDialog(String message) {
        SgAlertDialog dialog = SgAlertDialog.newInstance(message);
        dialog.setEnsureVisible(false);
        dialog.setCancelText(R.string.app_store_txt_i_know);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setBoldCancel(true);
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    // 下载中的提示，可以切换下载方式
    private void showChangeDownloadTypeDialog(AppInfoModel model) {
        // selectedApp is set here so that a download type picked from the popup is sent for this
        // app. A current dl_type of "2" picks the LTE message; any other value picks the Wi-Fi
        // one.
        this.selectedApp = model;
        SgAlertDialog dialog = SgAlertDialog.newInstance("2".equals(model.dl_type)
                ? getString(R.string.app_store_txt_complete_tip_lte)
                : getString(R.string.app_store_txt_complete_tip_wifi), null,
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the activity's content root, as in onAppActionClick.
                showDownloadTypeWindow(mView.getActivity().findViewById(android.R.id.content));
            }
        });
        dialog.setCancelText(R.string.app_store_txt_change_download_type);
        dialog.setEnsureText(R.string.app_store_txt_i_know);
        dialog.setCancelTextColor(R.color.textBlack);
        dialog.setEnsureTextColor(R.color.textBlack);
        dialog.setBoldCancel(true);
        dialog.setBoldEnsure(true);
        dialog.show(mView.getActivity().getSupportFragmentManager(), "");
    }

    // 显示剩余空间
    private void updateRomTips() {
        // The remaining storage is formatted into the resource text and "M" is appended. This only
        // runs from onResume, so deductions made by sendDownloadCommand show on the next resume.
        String tips = String.format(getString(R.string.act_app_store_rom_tips),
                AppSettings.getInstance().getRatio());
        TextView view = mView.getTitleLabel();
        if (view != null) {
            view.setText(tips + "M");
        }
    }

    private String getString(int resId) {
        return mView.getContext().getString(resId);
    }

    // 下载指令发送成功后，按下载方式提示
    private void onDownloadCommandSent(String downloadType) {
        // Each type has its own do-not-remind key. Example: type "1" with ins_complete_dnrma_wifi
        // unset shows the Wi-Fi tip, and the list refreshes when it is dismissed. Once the key is
        // set, or for an unknown type, the list refreshes at once.
        if ("1".equals(downloadType)) {
            if (!PreferenceStore.getInstance(mView.getContext()).getBoolean("ins_complete_dnrma_wifi")) {
                showCompleteTipDialog(getString(R.string.app_store_txt_complete_tip_wifi),
                        "ins_complete_dnrma_wifi");
            } else {
                appListAdapter.notifyDataSetChanged();
            }
        } else if ("2".equals(downloadType)) {
            if (!PreferenceStore.getInstance(mView.getContext()).getBoolean("ins_complete_dnrma_lte")) {
                showCompleteTipDialog(getString(R.string.app_store_txt_complete_tip_lte),
                        "ins_complete_dnrma_lte");
            } else {
                appListAdapter.notifyDataSetChanged();
            }
        } else {
            appListAdapter.notifyDataSetChanged();
        }
    }

    // 点击应用的操作按钮，按应用状态处理
    private void onAppActionClick(AppInfoModel model, int position) {
        // Status dispatch: 0 and 3 fall through to the support and storage checks. 1 opens the
        // change-type dialog. 4 shows the uninstalling tip. Any other status is ignored.
        this.selectedApp = model;
        int status = model.status;
        if (status != 0) {
            if (status == 1) {
                showChangeDownloadTypeDialog(model);
                return;
            }
            if (status != 3) {
                if (status != 4) {
                    return;
                }
                showTipDialog(getString(R.string.app_store_txt_uninstalling_tip));
                return;
            }
        }
        // Support is checked before storage, so an unsupported app gets the not-supported tip even
        // when storage would fit.
        if (!isSupported()) {
            showTipDialog(getString(R.string.app_store_txt_not_support_tip));
            return;
        }
        if (hasEnoughRom()) {
            showDownloadTypeWindow(mView.getActivity().findViewById(android.R.id.content));
        } else {
            showNotEnoughRomDialog();
        }
    }

    // 打开应用详情
    private void openAppDetails(AppInfoModel model) {
        // Request code 103 is the one onActivityResult listens for, letting the details screen
        // report status changes back to the list.
        Intent intent = new Intent(mView.getContext(), AppDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("appInfoKey", model);
        bundle.putParcelableArrayList("appIconListKey", model.icons);
        // actInfos is null until the first list load completes, so this guard keeps findActInfo
        // from being called too early.
        if (actInfos != null && actInfos.size() > 0) {
            AppActInfoEntry entry = findActInfo(model.app_uid);
            if (entry != null) {
                // The first time an active event is opened it is marked read and saved, and the
                // details screen is asked to show it automatically. Later openings pass the entry
                // without that flag.
                if (entry.isRead == 0) {
                    entry.isRead = 1;
                    new AppActInfoDao().save(entry);
                    bundle.putBoolean("autoShowActInfo", true);
                }
                bundle.putParcelable("appActInfo", entry);
            }
        }
        intent.putExtra("bundleData", bundle);
        mView.getActivity().startActivityForResult(intent, 103);
    }

    private void onDownloadTypeClick(View view) {
        if (view != null && selectedApp != null) {
            // The cancel button matches no case, so it only dismisses the popup. The LTE button
            // sends "2" and the Wi-Fi button sends "1".
            switch (view.getId()) {
                case R.id.act_app_store_download_type_btn_lte:
                    sendDownloadCommand(selectedApp.app_uid, "2");
                    break;
                case R.id.act_app_store_download_type_btn_wifi:
                    sendDownloadCommand(selectedApp.app_uid, "1");
                    break;
                default:
                    break;
            }
        }
        // Dismissing triggers the popup's dismiss listener, which restores full window alpha after
        // the dimming in showDownloadTypeWindow.
        if (downloadTypeWindow != null) {
            downloadTypeWindow.dismiss();
        }
    }

    // 获取分类
    private void loadClassifies() {
        registerSubscription("findAppStoreClassfy",
                ApiClient.findAppStoreClassfy().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<AppStoreClassfyResponse>() {
            @Override
            public void accept(AppStoreClassfyResponse response) {
                // Categories are replaced only on status 1, and data is taken to be non-null then.
                if (response.status == 1) {
                    classifyEntries.clear();
                    classifyEntries.addAll(response.data);
                    classifyAdapter.replaceData(classifyEntries);
                }
            }
        }, new AbstractResponseAction<Throwable>() {
            @Override
            protected void accept(Throwable e) {}
        }));
    }

    // 找出与当前设备类型匹配的banner
    public AppStoreBannerEntry findBannerEntry(List<AppStoreBannerEntry> list) {
        // Returns the first banner whose type equals the device's DA value, or null if none match;
        // an empty list gives null.
        int deviceType = mView.getApp().getCurrentDevice().DA;
        for (int i = 0; i < list.size(); i++) {
            AppStoreBannerEntry entry = list.get(i);
            if (entry.type == deviceType) {
                return entry;
            }
        }
        return null;
    }

    // 发送下载指令
    public void sendDownloadCommand(String appUid, String downloadType) {
        // The command is sent for the current device's did and didId. The callbacks read
        // selectedApp, so it must still hold the app this command was sent for.
        downloadingDialog.show();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription(ApiClient.sendAppDownloadCommand(device.did, device.didId, appUid, downloadType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractResponseAction<BaseResponse>() {
            @Override
            public void accept(BaseResponse response) {
                downloadingDialog.dismiss();
                if (response != null) {
                    if (response.status == 1) {
                        selectedApp.dl_type = downloadType;
                        // Storage is deducted only if the app was not already at status 1, so
                        // switching the type of an in-progress download does not deduct twice.
                        // Example: ratio 120, size 30, status 0 gives ratio 90 and then status 1.
                        if (selectedApp.status != 1) {
                            float remainingRom = AppSettings.getInstance().getRatio() - selectedApp.size;
                            AppSettings.getInstance().setRatio(remainingRom);
                        }
                        markDownloading(selectedApp);
                        onDownloadCommandSent(downloadType);
                    }
                } else {
                    ToastUtils.obtain().setMessage(getString(R.string.app_store_txt_commend_send_fail)).show();
                }
                // selectedApp is cleared on every path, so each new command needs a fresh
                // selection from a click handler.
                selectedApp = null;
            }
        }, new AbstractResponseAction<Throwable>() {
            @Override
            protected void accept(Throwable e) {
                downloadingDialog.dismiss();
                ToastUtils.obtain().setMessage(getString(R.string.app_store_txt_commend_send_fail)).show();
                selectedApp = null;
            }
        }));
    }

    public void setBackgroundAlpha(float alpha) {
        // mView is cast to Activity, so this only works when the view is itself an Activity.
        WindowManager.LayoutParams attributes = ((Activity) mView).getWindow().getAttributes();
        attributes.alpha = alpha;
        ((Activity) mView).getWindow().setAttributes(attributes);
    }

    // 显示选择下载方式的弹窗
    public void showDownloadTypeWindow(View view) {
        if (view == null) {
            return;
        }
        // The popup is built once and reused. Its width is -1 (MATCH_PARENT) and its height -2
        // (WRAP_CONTENT), and it is focusable. The transparent background together with
        // outside-touchable lets taps outside close it.
        if (downloadTypeWindow == null) {
            View contentView = LayoutInflater.from(mView.getContext())
                    .inflate(R.layout.act_app_store_download_type_window, null);
            Button lteButton = (Button) contentView.findViewById(R.id.act_app_store_download_type_btn_lte);
            Button wifiButton = (Button) contentView.findViewById(R.id.act_app_store_download_type_btn_wifi);
            Button cancelButton = (Button) contentView.findViewById(R.id.act_app_store_download_type_btn_cancel);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDownloadTypeClick(v);
                }
            };
            lteButton.setOnClickListener(listener);
            wifiButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
            downloadTypeWindow = new PopupWindow(contentView, -1, -2, true);
            downloadTypeWindow.setBackgroundDrawable(new ColorDrawable(0));
            downloadTypeWindow.setOutsideTouchable(true);
            downloadTypeWindow.setTouchable(true);
            downloadTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1.0F);
                }
            });
        }
        // The window is dimmed to half alpha before showing; the dismiss listener restores it. The
        // popup is shifted up 152dp from the anchor, and gravity 80 (Gravity.BOTTOM) is passed
        // only where the four-argument overload exists (KitKat and later).
        setBackgroundAlpha(0.5F);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            downloadTypeWindow.showAsDropDown(view, 0, -ScreenUtils.dip2px(mView.getContext(), 152.0F), 80);
        } else {
            downloadTypeWindow.showAsDropDown(view, 0, -ScreenUtils.dip2px(mView.getContext(), 152.0F));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // resultCode -1 is Activity.RESULT_OK. A missing state extra defaults to -1 before it is
        // passed to the adapter.
        if (requestCode == 103 && resultCode == -1 && intent != null) {
            String appId = intent.getStringExtra("app_id_key");
            int appState = intent.getIntExtra("app_state_key", -1);
            String downloadType = intent.getStringExtra("app_download_type_key");
            appListAdapter.updateStatus(appId, appState, downloadType);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.root_appstore_classfy) {
            // The row's tag holds its adapter position, and the bounds check drops stale positions
            // beyond the current categories.
            int position = (Integer) view.getTag();
            if (position >= 0 && position <= classifyEntries.size() - 1) {
                AppStoreClassfyEntry entry = classifyEntries.get(position);
                // The category name and id are passed as PARAM and PARAM2 to the routed category
                // list screen.
                Intent intent = Routers.resolve(mView.getContext(), "SecurityGuard://appstore_classfylist");
                intent.putExtra("PARAM", entry.name);
                intent.putExtra("PARAM2", entry.id);
                mView.getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RecyclerView view = mView.getMainList();
        // One listener serves both the main list and the recommendation grid, so install and item
        // clicks behave the same in both places.
        itemActionListener = new AppListAdapter.OnAppClickListener() {
            @Override
            public void onInstallClicked(AppInfoModel model, int position) {
                onAppActionClick(model, position);
            }

            @Override
            public void onItemClicked(AppInfoModel model) {
                openAppDetails(model);
            }
        };
        appListAdapter = new AppListAdapter(mView.getContext(), itemActionListener);
        view.setAdapter(appListAdapter);
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        // Vertical scrolling is disabled and nested scrolling turned off, so the list lays out
        // fully and scrolls with its parent.
        view.setLayoutManager(new LinearLayoutManager(mView.getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Orientation 1 is vertical, giving dividers between rows.
        view.addItemDecoration(new DividerItemDecoration(mView.getContext(), 1));
        mView.getBannerView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a matching banner has loaded are ignored.
                if (bannerEntry == null) {
                    return;
                }
                Intent intent = Routers.resolve(mView.getContext(), "SecurityGuard://webView");
                // The banner's URL gets the current user's uniqueid and the device did appended
                // before it opens in the routed web view.
                intent.putExtra("URL",
                        StringHelper.appendUserParams(bannerEntry.app_url, mView.getApp().getCurrentUser().uniqueid,
                        mView.getApp().getCurrentDevice().did));
                mView.getContext().startActivity(intent);
            }
        });
        // The banner is requested only when the device passes the isHpEnabled check; otherwise
        // bannerEntry stays null.
        if (DeviceStatusUtils.isHpEnabled(mView.getApp().getCurrentDevice())) {
            loadBanner();
        }
        // The category row is shown only when the stored switch value is exactly "1"; a missing
        // value leaves it hidden and no categories are requested.
        classifyEnabled = "1".equals(PreferenceStore.getInstance(mView.getContext()).getString("yyscyyflgnkg"));
        if (classifyEnabled) {
            mView.getHeaderView().setVisibility(View.VISIBLE);
            mView.getSecondList().setLayoutManager(new LinearLayoutManager(mView.getContext(), 0, false));
            classifyAdapter = new AppStoreClassfyAdapter(mView.getContext(), classifyEntries, this);
            mView.getSecondList().setAdapter(classifyAdapter);
            loadClassifies();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRomTips();
        // Until one recommendation reply has arrived, each resume loads recommendations (which
        // then loads the list). After that, resumes reload only the list and reuse the collected
        // ids.
        if (!recommendLoaded) {
            loadRecommendList();
        } else {
            loadAppList();
        }
    }
}
