/*
 * Loads the store entries for the current user and device when the presenter is created. A loading
 * dialog is shown before the request and closed on both success and error. The entries reach the
 * view only when the response status is 1 and the list is non-empty, so an empty or failed result
 * leaves the view as it was.
 */
package com.lanlerio.aqsh.appstore.presenter;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.RtosStoreEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.rtos.view.StoreListView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.RtosListResponse;

import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.EmptyErrorAction;
import app.api.ApiClient;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppListPresenter extends BaseAction<StoreListView> {

    public AppListPresenter(StoreListView mView) {
        super(mView);
    }

    public void loadAppList() {
        mView.showLoadingDialog();

        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();

        // Registered under the name "findAppList"; the request carries the user id, login name and
        // device id.
        registerSubscription("findAppList",
                ApiClient.findRtosAppList(user.getUserId(), user.loginname, device.did)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DetailedResponseStatusHandler<RtosListResponse>(mView) {
                            @Override
                            public void accept(RtosListResponse storeResponse) {
                                // The base handler receives the response first, then this override
                                // closes the dialog.
                                super.accept(storeResponse);
                                mView.closeDialog();
                                if (storeResponse.status == 1) {
                                    List<RtosStoreEntry> entries = storeResponse.data;
                                    if (entries != null && entries.size() > 0) {
                                        mView.showStores(storeResponse.data);
                                    }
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
        loadAppList();
    }

}
