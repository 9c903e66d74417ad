/*
 * Loads the list for the current user and device when the page is created, and sends a status
 * change for a single entry when asked, updating BpListView with the results. Requests run on an
 * IO thread and report on the main thread. loadBpList can skip the loading dialog for silent
 * refreshes, and a successful send reports the row's new state back to the view by its position.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.RtosBpEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.RtosBpResponse;

import app.api.ApiClient;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.EmptyErrorAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BpListPresenter extends BaseAction<BpListView> {
    public BpListPresenter(BpListView view) {
        super(view);
    }

    public void loadBpList(boolean isSilent) {
        if (!isSilent) {
            mView.showLoadingDialog();
        }
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("findBpList", ApiClient.getRtosBp(user.getUserId(), device.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<RtosBpResponse>(mView) {
                    @Override
                    public void accept(RtosBpResponse response) {
                        super.accept(response);
                        mView.closeDialog();
                        if (response.status == 1) {
                            // A null or empty list is not passed on, so the view keeps what it
                            // last showed rather than being cleared.
                            if (response.data != null && response.data.size() > 0) {
                                mView.showBpList(response.data);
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

    /**
     * position is only carried through to onBpStatusChanged so the view knows which row to update;
     * bp supplies uid and bin_url.
     */
    public void updateBpStatus(final int position, RtosBpEntry bp) {
        mView.showLoadingDialog();
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        // The last argument is always 1 from this list, unlike the detail page, where the caller
        // chooses it.
        registerSubscription("updateBpStatus", ApiClient.sendMessage(user.getUserId(), device.did, bp.uid, bp.bin_url, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<BaseResponse>(mView) {
                    @Override
                    public void accept(BaseResponse baseResponse) {
                        super.accept(baseResponse);
                        mView.closeDialog();
                        if (baseResponse.status == 1) {
                            mView.showShortToast(R.string.rto_bp_send_tip);
                            // Pairs with the fixed 1 sent above: the row is reported with 0 once
                            // the server answers with status 1.
                            mView.onBpStatusChanged(position, 0);
                        } else {
                            mView.showShortToast(R.string.rto_bp_send_fail_tip);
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
        // Not silent, so the first load shows the loading dialog.
        loadBpList(false);
    }
}
