/*
 * Presenter that sends a device's phone number to the server together with the current user's id
 * and the device's ids. It caches the number in HomeDataCache under the device's did only when the
 * reply's status is 1. The call screen reads that cache the next time it opens.
 */
package com.lanlerio.aqsh.callPhone;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.BaseResponse;

import rx.schedulers.Schedulers;
import app.api.ApiClient;

public class CallPhonePresenter extends BaseAction<CallPhoneContract> implements CallPhoneView {

    CallPhonePresenter(CallPhoneContract view) {
        super(view);
    }

    @Override
    public void updateDevicePhone(final Device device, final String phone) {
        // subscribeOn(io) with no observeOn means onNext, and so the cache write, runs on an IO
        // thread.
        registerSubscription("updateDevicePhone", ApiClient.setRecordFlag(phone, device.getDid()
                , mView.getApp().getCurrentUser().userId, device.didId)
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);

                        // Any other status leaves the previously cached number in place.
                        if (baseResponse.status == 1) {
                            HomeDataCache.getInstance().putText(device.getDid(), phone);
                        }
                    }
                }));
    }
}
