/*
 * Fetches sport records for the app's current device as soon as the presenter is built, sorts them
 * newest first and hands them to the view. Separately, checkSportApp asks for the device's app
 * store list and tells the view whether a matching sport app is usable. Both requests run on the
 * io scheduler, deliver on the Android main thread and are registered under a string key. Every
 * result path closes the loading dialog.
 */
package com.lanlerio.aqsh.ui.fun.newsportrecord;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.AppInfoModel;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.AppStoreAppInfo;
import com.lanlerio.securitysdk.response.NewSportDataResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewSportPresenter extends BaseAction<NewSportView> {

    public NewSportPresenter(NewSportView view) {
        super(view);
        // Loading starts inside the constructor, so the view must already return a non-null
        // current device from getApp() when the presenter is created.
        loadSportData();
    }

    private void loadSportData() {
        final Device device = mView.getApp().getCurrentDevice();
        // Both success and error are routed to handlers that close the dialog, even though this
        // path never opens one itself.
        registerSubscription("getSportData", ApiClient.getNewSportData(device.did, device.didId, "1", null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sportDataResponse -> handleSportData(sportDataResponse), e -> handleSportError(e))
        );
    }

    /**
     * 判断体育应用是否支持
     * @return
     */
    private boolean isSportAppSupported(AppInfoModel model) {
        // Either condition is enough. A null flag makes the first check false without throwing,
        // because the literal is the receiver of equals.
        return "2".equals(model.flag) || model.status == 2;
    }

    private void handleSportData(NewSportDataResponse response) {
        // The dialog is closed before the status check, so it is dismissed even when status is not
        // 1 or data is null; in those cases showData is never called.
        mView.closeDialog();
        if (response.status == 1) {//查询成功
            if (response.data != null) {
                //按时间排序
                Collections.sort(response.data.list, new Comparator<NewSportDataResponse.DataEntity.ListEntity>() {
                    public int compare(NewSportDataResponse.DataEntity.ListEntity lhs, NewSportDataResponse.DataEntity.ListEntity rhs) {
                        // Comparing rhs to lhs gives descending order. String compareTo is
                        // lexicographic, so newest first holds only when every date string uses
                        // one zero-padded layout. The list is sorted in place before the view
                        // receives it.
                        return rhs.date.compareTo(lhs.date);
                    }
                });
                mView.showData(response.data);
            }
        }
    }

    private void handleSportError(Throwable e) {
        // A failure only dismisses the dialog, and the view keeps whatever it was already showing.
        mView.closeDialog();
    }

    public void checkSportApp(Device device, String hardVersion) {
        // A null or empty version returns before showLoadingDialog, so no dialog is left open on
        // this path.
        if (TextUtils.isEmpty(hardVersion)) {
            LogHelper.info("手表系统版本为空！请退出重试！");
            return;
        }

        mView.showLoadingDialog();
        registerSubscription("getAppList", ApiClient.getAppStoreAppInfo(device.did, device.didId, hardVersion)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<AppStoreAppInfo>(mView) {
                    @Override
                    public void onNext(AppStoreAppInfo appStoreAppInfo) {
                        super.onNext(appStoreAppInfo);

                        NewSportPresenter.this.mView.closeDialog();
                        // A null response or a status other than 1 closes the dialog without
                        // calling either app callback. The same happens below for a null or empty
                        // list.
                        if (appStoreAppInfo != null && appStoreAppInfo.status == 1) {
                            LogHelper.print("App 列表：" + appStoreAppInfo.data);
                            List<AppInfoModel> list = appStoreAppInfo.data;
                            if (list != null && list.size() > 0) {
                                boolean isFound = false;
                                for (int i = 0; i < appStoreAppInfo.data.size(); i++) {
                                    AppInfoModel model = appStoreAppInfo.data.get(i);
                                    // The first entry with this app_uid decides the result, and
                                    // the break means any later duplicates are ignored.
                                    if ("com.galtenix.childsport".equals(model.app_uid)) {//匹配到体育
                                        isFound = true;
                                        // Both checks must pass. For example, support_flag "1"
                                        // with flag "0" and status 2 counts as supported, while
                                        // support_flag "0" always leads to showAppNotInstalled.
                                        boolean isSup = "1".equals(model.support_flag) && isSportAppSupported(model);
                                        if (!isSup) {
                                            NewSportPresenter.this.mView.showAppNotInstalled();
                                        } else {
                                            LogHelper.info("已安装运动应用，执行后面逻辑");
                                            NewSportPresenter.this.mView.showAppInstalled();
                                        }
                                        break;
                                    }
                                }
                                // A non-empty list that lacks the app id is reported the same way
                                // as an unsupported match.
                                if (!isFound) {//列表中没有体育应用
                                    NewSportPresenter.this.mView.showAppNotInstalled();
                                }
                            }
                        }
                    }
                }));
    }

    @Override
    public void onCreateView() {
        // Only delegates to the base class; no loading is triggered here.
        super.onCreateView();
    }
}
