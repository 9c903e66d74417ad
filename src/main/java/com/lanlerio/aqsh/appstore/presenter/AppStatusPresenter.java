/*
 * Sends per-app status changes for the current user and device and reports the outcome to the
 * option view. Both requests show a loading dialog, close it on any outcome and are registered
 * under their own names. updateAppStatus notifies the view only on success. queryAppStatus always
 * notifies it with a success flag, including when the request throws.
 */
package com.lanlerio.aqsh.appstore.presenter;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.rtos.view.OptionView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.RtosAppStatusResponse;

import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import app.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppStatusPresenter extends BaseAction<OptionView> {

    public AppStatusPresenter(OptionView mView) {
        super(mView);
    }

    /**
     * Sends the new status for appId. On response status 1 the view is told the status was
     * selected; any other status or an error only closes the dialog.
     */
    public void updateAppStatus(String appId, final int status) {
        mView.showLoadingDialog();

        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();

        registerSubscription("updateAppStatus",
                ApiClient.updateAppStatus(user.getUserId(), user.loginname, device.did, appId, status)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DetailedResponseStatusHandler<BaseResponse>(mView) {
                            @Override
                            public void accept(BaseResponse bs) {
                                super.accept(bs);
                                mView.closeDialog();
                                if (bs.status == 1) {
                                    mView.onOptionSelected(status);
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

    /**
     * Sends appId and status through setInstallStatus and reports the same status back: true on
     * response status 1, false for any other status or a thrown error.
     */
    public void queryAppStatus(final String appId, final int status) {
        mView.showLoadingDialog();

        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();

        registerSubscription("findRtosAppStatus",
                ApiClient.setInstallStatus(user.getUserId(), user.loginname, device.did, appId, status)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DetailedResponseStatusHandler<RtosAppStatusResponse>(mView) {
                            @Override
                            public void accept(RtosAppStatusResponse statusResponse) {
                                super.accept(statusResponse);

                                mView.closeDialog();

                                if (statusResponse.status == 1) {
                                    mView.onOptionToggled(status, true);
                                } else {
                                    mView.onOptionToggled(status, false);
                                }
                            }
                        }, new ErrorHandlerAction(mView) {
                            @Override
                            public void call(Throwable throwable) {
                                // After the base error handling, false is reported so the view
                                // learns the change did not apply.
                                super.call(throwable);

                                mView.closeDialog();
                                mView.onOptionToggled(status, false);
                            }
                        }));
    }

}
