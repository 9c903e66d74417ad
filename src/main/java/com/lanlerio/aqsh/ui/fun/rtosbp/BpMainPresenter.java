/*
 * Loads the main page data for the current user and device when the page is created, showing a
 * loading dialog until the request finishes. On status 1 the view gets the class list, the
 * have_num count and the hotClass list in one call; any other status or an error only closes the
 * dialog.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.RtosBpMainResponse;

import app.api.ApiClient;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.EmptyErrorAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BpMainPresenter extends BaseAction<BpMainView> {
    public BpMainPresenter(BpMainView view) {
        super(view);
    }

    public void loadBpMainData() {
        // Shown on every call, and closed on both the success and error paths below.
        mView.showLoadingDialog();
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("findBpMainData", ApiClient.getBpMain(user.getUserId(), device.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<RtosBpMainResponse>(mView) {
                    @Override
                    public void accept(RtosBpMainResponse response) {
                        super.accept(response);
                        mView.closeDialog();
                        if (response.status == 1) {
                            mView.showBpMain(response.data, response.have_num, response.hotClass);
                        }
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        mView.closeDialog();
                    }
                }));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Placed after super.onCreate(), so the request starts only once the base class's onCreate
        // has run.
        loadBpMainData();
    }
}
