/*
 * Fetches sport totals for the current device and user once, when the presenter is built, with a
 * loading dialog shown while the request runs on the IO scheduler. Back on the main thread the
 * dialog is closed on both success and failure. Data reaches the view only when the status is 1
 * and the list is non-empty, and only its first element is shown.
 */
package com.lanlerio.aqsh.ui.fun.lovesport;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.LoveSportResponse;

import app.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoveSportPresenter extends BaseAction<LoveSportView> {

    public LoveSportPresenter(LoveSportView view) {
        super(view);
        loadSportData();
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
    }

    private void loadSportData() {
        Device device = mView.getApp().getCurrentDevice();
        mView.showLoadingDialog();
        registerSubscription("getSportData", ApiClient.getLoveSportTotal(device.did, mView.getApp().getCurrentUser().userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSportDataLoaded, this::onSportDataFailed));
    }

    private void onSportDataLoaded(LoveSportResponse response) {
        mView.closeDialog();
        if (response.status == 1) {
            if (response.data != null && response.data.size() > 0) {
                mView.showSportData(response.data.get(0));
            }
        }
    }

    private void onSportDataFailed(Throwable error) {
        mView.closeDialog();
    }
}
