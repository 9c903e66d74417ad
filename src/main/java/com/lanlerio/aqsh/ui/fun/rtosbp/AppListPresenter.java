/*
 * Fetches the full class list for the current user and device and hands it to AppListView,
 * starting the request as soon as the presenter is built. The request runs on an IO thread and its
 * result is delivered on the Android main thread, so the view can be updated directly. A
 * non-success status and an error both reach the view as a null list.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.securitysdk.response.RtosBpAllClassReponse;

import app.api.ApiClient;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.ErrorHandlerAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppListPresenter extends BaseRefreshAction<AppListView> implements AppListPresenterContract {
    public AppListPresenter(AppListView view) {
        super(view);
        // The load starts during construction, so no separate call is needed to show the first
        // list.
        loadAppList();
    }

    @Override
    public void loadAppList() {
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("loadDialAppList", ApiClient.getAllBpClasses(user.getUserId(), device.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<RtosBpAllClassReponse>(mView) {
                    @Override
                    public void accept(RtosBpAllClassReponse reponse) {
                        super.accept(reponse);
                        mView.closeDialog();
                        // Only status 1 passes reponse.data on; any other status clears the list
                        // with null.
                        if (reponse.status == 1) {
                            mView.showAppList(reponse.data);
                        } else {
                            mView.showAppList(null);
                        }
                    }
                }, new ErrorHandlerAction(mView) {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        mView.showAppList(null);
                    }
                }));
    }
}
