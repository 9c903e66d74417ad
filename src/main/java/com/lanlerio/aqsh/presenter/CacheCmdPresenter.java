/*
 * Loads the commands cached on the server for the app's current device once, when the presenter is
 * created, and passes any returned data to the view on the main thread.
 */
package com.lanlerio.aqsh.presenter;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.view2.CacheCmdView;
import com.lanlerio.securitysdk.response.CacheCmdResponse;

import app.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CacheCmdPresenter extends BaseAction<CacheCmdView> {
    public CacheCmdPresenter(CacheCmdView view) {
        super(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Device device = mView.getApp().getDevice();
        // The request is keyed by the device's did and didId. NetworkSubscriber gets the view, but
        // this onNext does not call super.
        registerSubscription("getcachecmd", ApiClient.getCacheCommand(device.did, device.didId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<CacheCmdResponse>(mView) {
                    @Override
                    public void onNext(CacheCmdResponse caheCmdResponse) {
                        // A reply with null data leaves the view unchanged.
                        if (caheCmdResponse.data != null) {
                            mView.setData(caheCmdResponse.data);
                        }
                    }
                }));
    }
}
