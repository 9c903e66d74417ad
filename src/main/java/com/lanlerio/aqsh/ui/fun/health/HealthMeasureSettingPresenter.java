/*
 * Loads and saves a device's automatic-measurement setting for HealthRangeView. On onCreate it
 * fetches the current setting for the app's current user and device, then hands the switch flag
 * and interval to showRange. sendAutoSet posts a new flag and interval for the same user and
 * device. Both requests run on the io scheduler, deliver on the main thread, and show a loading
 * dialog that closes when the response arrives. Error handling goes to ErrorHandlerAction.
 */
package com.lanlerio.aqsh.ui.fun.health;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.HealthAutoSetEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.HealthAutoSetResponse;

import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.ErrorHandlerAction;
import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthMeasureSettingPresenter extends BaseAction<HealthRangeView> {
    public HealthMeasureSettingPresenter(HealthRangeView mView) {
        super(mView);
    }

    /**
     * Reads the current user and device from the app with no null check, so both must be set
     * before the page is created.
     */
    private void loadAutoSet() {
        mView.showLoadingDialog();
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        // Registered under a key, so the subscription is tracked by BaseAction alongside the
        // page's other requests.
        registerSubscription("findAutoSet",
                ApiClient.findHealthAutoSet(user.getUserId(), user.loginname, device.did, 1).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DetailedResponseStatusHandler<HealthAutoSetResponse>(mView) {
                            @Override
                            public void accept(HealthAutoSetResponse response) {
                                mView.closeDialog();
                                // The view is updated only on status 1 with a non-null payload.
                                // Any other response just closes the dialog and leaves the
                                // defaults on screen.
                                if (response.status == 1 && response.data != null) {
                                    HealthAutoSetEntry data = response.data;
                                    mView.showRange(data.isOpen, data.intervals);
                                }
                            }
                        }, new ErrorHandlerAction(mView)));
    }

    /**
     * flag is 1 for on and 0 for off, and minutes is one of the activity's frequency options.
     */
    public void sendAutoSet(int flag, int minutes) {
        mView.showLoadingDialog();
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("sendAutoSet",
                ApiClient.saveSettingValues(user.getUserId(), user.loginname, device.did, 1, flag, minutes).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DetailedResponseStatusHandler<BaseResponse>(mView) {
                    @Override
                    public void accept(BaseResponse baseCmdResponse) {
                        mView.closeDialog();
                        // Status 1 shows a success toast and status 2 shows the device-offline
                        // toast. Any other status closes the dialog without a message.
                        if (baseCmdResponse.status == 1) {
                            mView.showShortToast(R.string.send_successfully);
                        } else if (baseCmdResponse.status == 2) {
                            mView.showShortToast(R.string.device_out_of_line);
                        }
                    }
                }, new ErrorHandlerAction(mView)));
    }

    /**
     * The base onCreate runs first, then the saved setting is fetched once per page creation.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        loadAutoSet();
    }
}
