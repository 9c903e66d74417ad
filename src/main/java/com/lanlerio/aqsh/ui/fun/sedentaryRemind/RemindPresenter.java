/*
 * Loads and saves the current device's sedentary-reminder settings through ApiClient on behalf of
 * a RemindView. Both calls read the current user and device from the view's app. Each request runs
 * on the IO scheduler and its reply is handled on the Android main thread, so view callbacks
 * happen on the UI thread. A load starts as soon as the presenter is built, and a good reply is
 * pushed to the view through onRemindLoaded. A save shows a sending dialog and ends in a success
 * or failure toast.
 */
package com.lanlerio.aqsh.ui.fun.sedentaryRemind;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.RemindResponse;

import app.api.ApiClient;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.ErrorHandlerAction;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RemindPresenter extends BaseAction<RemindView> {

    /**
     * Fetching starts here, so the view passed in must already return a current user and device
     * from getApp().
     */
    public RemindPresenter(RemindView mView) {
        super(mView);

        loadRemindSet();
    }

    public void loadRemindSet() {
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();

        registerSubscription("findRemindSet", ApiClient.getRemind(user.userId, user.loginname, device.did, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<RemindResponse>(mView) {
                    @Override
                    public void accept(RemindResponse remindResponse) {
                        // A reply with any other status, or with no data, leaves the screen
                        // untouched.
                        if (remindResponse.status == 1 && remindResponse.data != null) {
                            RemindPresenter.this.mView.onRemindLoaded(remindResponse.data);
                        }
                    }
                }, new ErrorHandlerAction(mView))
        );
    }

    public void saveRemindSet(
            int isOpen,
            int intervals,
            String startTime,
            String endTime,
            int isNoonDnd,
            String dndStartTime,
            String dndEndTime,
            String repStr
    ) {
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();

        // The success handler below closes this dialog before it picks the toast.
        mView.showLoadingDialog(R.string.command_sending);
        registerSubscription("setRemind", ApiClient
                .saveRecord(user.userId, user.loginname, device.did, 1, isOpen, intervals, startTime, endTime, isNoonDnd, dndStartTime, dndEndTime, repStr, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<BaseResponse>(mView) {
                    @Override
                    public void accept(BaseResponse baseResponse) {
                        RemindPresenter.this.mView.closeDialog();
                        // Status 1 counts as success, the same check loadRemindSet uses.
                        if (baseResponse.status == 1) {
                            RemindPresenter.this.mView.showShortToast(R.string.set_success);
                        } else {
                            RemindPresenter.this.mView.showShortToast(R.string.set_failed);
                        }
                    }
                }, new ErrorHandlerAction(mView)));
    }

}
