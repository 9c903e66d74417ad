/*
 * Sends requests to the server for the app control page, using the current device's did and didId
 * in each one. Each call shows a loading dialog, runs the request on the io scheduler and handles
 * the answer on the main thread. There it closes the dialog and reports to the view. Subscriptions
 * are registered under a fixed key for each request type, and building the presenter immediately
 * starts a list load.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppControlResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppControlPresenter extends BaseAction<AppControlView> implements AppControlAction {
    AppControlPresenter(AppControlView view) {
        super(view);

        loadAppList();
    }

    @Override
    public void saveAppOpen(final String uid, final int open) {
        mView.showLoadingDialog();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("saveAppControlOpen", ApiClient.modifyRecord(
                device.did, device.didId, uid, open)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                        mView.closeDialog();
                        // A status of 1 means the server accepted the change, and any other status
                        // is handled as a failure.
                        if (response.status == 1) {
                            mView.showShortToast(R.string.set_success);
                            // Only a disable reports success to the view, so the time slot hint
                            // can appear only after an app is disabled.
                            if (open == 2) {
                                mView.onSaveResult(true);

                                // For one fixed uid, the global checkingNotice flag follows the
                                // saved state: true after disabling and false after enabling.
                                if ("com.galtenix.wechat2/com.galtenix.wechat.ui.activities.VideoContactsActivity".equals(uid)) {
                                    AQSHApplication.checkingNotice = true;
                                }
                            } else {
                                if ("com.galtenix.wechat2/com.galtenix.wechat.ui.activities.VideoContactsActivity".equals(uid)) {
                                    AQSHApplication.checkingNotice = false;
                                }
                            }

                        } else {
                            // Reporting failure makes the view reload the list, which undoes its
                            // local switch change.
                            mView.showShortToast(R.string.set_failed);
                            mView.onSaveResult(false);
                        }
                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mView.closeDialog();
                        mView.showShortToast(R.string.set_failed);
                        mView.onSaveResult(false);
                    }
                }));
    }

    @Override
    public void loadAppList() {
        mView.showLoadingDialog();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("findAppControlList", ApiClient.findAppControlList(
                device.did, device.didId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<AppControlResponse>() {
                    @Override
                    public void accept(AppControlResponse response) {
                        mView.closeDialog();
                        // A failed status or missing data leaves the shown list as it is, and only
                        // the dialog is closed.
                        if (response.status == 1 && response.data != null) {
                            mView.showAppControlData(response.data);
                        }
                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors only close the dialog, so the page keeps whatever it was already
                        // showing.
                        mView.closeDialog();
                    }
                }));
    }
}
