/*
 * Sends a link and a code, together with the current device's did and didId, to
 * ApiClient.createBindCode, and passes the returned code to the view.
 */
package com.lanlerio.aqsh.ui.fun.bdwp;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BdDhCodeResponse;

import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.ErrorHandlerAction;
import app.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BdDhCodePresenter extends BaseAction<BdDhCodeView> {
    public BdDhCodePresenter(BdDhCodeView view) {
        super(view);
    }

    public void requestDhCode(String link, String code) {
        mView.showLoadingDialog();
        Device device = mView.getApp().getCurrentDevice();
        // Registered under the key "getDhCode". The request runs on the IO scheduler, and its
        // result arrives on the main thread, so accept can update the view directly.
        registerSubscription("getDhCode",
                ApiClient.createBindCode(device.did, device.didId, link, code)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DetailedResponseStatusHandler<BdDhCodeResponse>(mView) {
                            @Override
                            public void accept(BdDhCodeResponse response) {
                                super.accept(response);
                                // Only status 1 counts as success and shows the code; any other
                                // status gets only the base handler's processing.
                                if (response.status == 1) {
                                    mView.showShortToast(R.string.send_successfully);
                                    mView.showDhCode(response.dh_code);
                                }
                            }
                        }, new ErrorHandlerAction(mView)));
    }
}
