/*
 * Fetches the watch's app list and its usage-time settings from the API, pushes the results into
 * the view, and saves changes back. Loading is chained: the constructor calls loadAppList, and
 * only a non-empty filtered list leads to loadUseTimeSettings, so settings are applied after the
 * view holds the items. Each request runs on the io scheduler, delivers on the main thread, closes
 * its loading dialog on every result, and is registered through registerSubscription. The current
 * device is read from the view's app on each call.
 */
package com.lanlerio.aqsh.ui.fun.usetimelimit;

import android.app.Dialog;
import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.settings.AppSettings;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.usetimelimit.model.UseTimeItem;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppStoreAppInfo;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.UseTimeResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UseTimeLimitPresenter extends BaseAction<UseTimeLimitView> implements UseTimeLimitAction{

    /**
     * Loading starts here, so the view's context and current device must already be available when
     * the presenter is built.
     */
    UseTimeLimitPresenter(UseTimeLimitView view) {
        super(view);
        loadAppList();
    }

    @Override
    public void saveUseTimeLimit(int isOpen, int useTimes, final String uidList) {
        mView.showLoadingDialog();
        Device settings = mView.getApp().getCurrentDevice();
        registerSubscription("getAppList", ApiClient.updateSettingValues(settings.did, isOpen, useTimes, uidList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse result) {
                        mView.closeDialog();
                        // Only a non-null response with status 1 counts as saved, and the view
                        // receives the uidList that was sent rather than one from the response.
                        if (result != null && result.status == 1){
                            mView.onSaveSuccess(uidList);
                        }else{
                            mView.showSaveFailed();
                        }
                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mView.closeDialog();
                        mView.showSaveFailed();
                    }
                }));
    }

    public void loadAppList() {

        // This request uses its own loading dialog instead of the view's, and dismisses it on
        // every exit path.
        final Dialog alertDialog = LoadingDialog.create(mView.getContext()).createLoadingDialog();
        alertDialog.show();

        Device settings = mView.getApp().getCurrentDevice();
        String version = AppSettings.getInstance().getLabel();

        // Without a stored system version label no request is made: the dialog closes and the case
        // is only logged.
        if (TextUtils.isEmpty(version)) {
            alertDialog.dismiss();
            LogHelper.info("手表系统版本为空！请退出重试！");
            return;
        }

        registerSubscription("getAppList", ApiClient.getAppStoreAppInfo(settings.did, settings.didId, version)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<AppStoreAppInfo>() {
                    @Override
                    public void accept(AppStoreAppInfo appStoreAppInfo) {
                        alertDialog.dismiss();
                        if (appStoreAppInfo != null && appStoreAppInfo.status == 1) {
                            LogHelper.print("App 列表：" + appStoreAppInfo.data);
                            List<UseTimeItem> list = new ArrayList<>();
                            for (AppInfoModel appInfo : appStoreAppInfo.data) {
                                // 状态为 1、0、3 且 flag 为 "1" 的应用不列出
                                if (appInfo.status == 1 && appInfo.flag.equals("1")) {

                                } else

                                    if (appInfo.status == 0 && appInfo.flag.equals("1")) {

                                    } else

                                        if (appInfo.status == 3 && appInfo.flag.equals("1")) {

                                        } else {
                                            // Every other entry is listed unchecked; the saved
                                            // selection is applied later through setAppUidList.
                                            list.add(new UseTimeItem(appInfo.name, appInfo.getAppIcons().icon_url, false, appInfo.app_uid));
                                        }
                            }
                            // Settings are requested only after the list reaches the view, so the
                            // saved uid list is applied to loaded items; an empty list stops here
                            // with a no-data message.
                            if (list.size() > 0) {
                                mView.showAppList(list);
                                loadUseTimeSettings();
                            } else {
                                mView.showShortMessage(R.string.no_data);
                            }
                        } else {
                            // A null response or any status other than 1 is shown like a network
                            // failure.
                            mView.showShortMessage(R.string.not_connect);
                        }
                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        alertDialog.dismiss();
                        mView.showShortMessage(R.string.not_connect);
                    }
                }));
    }

    public void loadUseTimeSettings() {
        mView.showLoadingDialog();

        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("findDeviceSetInfo", ApiClient.getUseTime(device.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<UseTimeResponse>() {

                    @Override
                    public void accept(UseTimeResponse result) {
                        mView.closeDialog();
                        // Status 1 applies the stored open flag, uid list and minutes; status 2
                        // applies the defaults of off, no apps and 60 minutes; any other status,
                        // like an error, only closes the dialog and leaves the view unchanged.
                        if (result.status == 1) {
                            mView.setUseTimeOpen(result.open == 1);
                            mView.setAppUidList(result.app_uid_list);
                            mView.setUseTimeMinutes(result.times);
                        } else if (result.status == 2) {
                            mView.setUseTimeOpen(false);
                            mView.setAppUidList("");
                            mView.setUseTimeMinutes(60);
                        }
                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mView.closeDialog();
                    }
                }));
    }
}
