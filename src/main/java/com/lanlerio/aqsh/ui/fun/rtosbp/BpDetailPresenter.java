/*
 * Drives the detail page for one dial: it loads the dial's detail and sends a status change for
 * it, each as a request registered under its own key. Both run on an IO thread and report back on
 * the main thread, where loading dialogs are closed and results or toasts go to BpDetailView.
 * updateBpStatus always shows a loading dialog, while loadDialDetail shows one only when asked.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.DialDetailEntry;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.RtosBpDetialResponse;

import app.api.ApiClient;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BpDetailPresenter extends BaseAction<BpDetailView> implements BpDetailPresenterContract {
    public BpDetailPresenter(BpDetailView view) {
        super(view);
    }

    @Override
    public void updateBpStatus(DialDetailEntry dial, final int isPay) {
        mView.showLoadingDialog();
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        // The dial's uid and bin_url are sent along with isPay; user and device must both be set,
        // or reading their ids throws.
        registerSubscription("updateBpStatus", ApiClient.sendMessage(user.getUserId(), device.did, dial.uid, dial.bin_url, isPay)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<BaseResponse>(mView) {
                    @Override
                    public void accept(BaseResponse baseResponse) {
                        mView.closeDialog();
                        if (baseResponse.status == 1) {
                            mView.showShortToast(R.string.rto_bp_send_tip);
                            // The enabled state is the inverse of isPay: isPay 0 gives true, and 1
                            // or any other value gives false.
                            mView.setBpEnabled(isPay == 0);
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
    public void loadDialDetail(int bpId, String binUrl, boolean showDialog) {
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        // With showDialog false no dialog is opened, though the success path below still calls
        // closeDialog.
        if (showDialog) {
            mView.showLoadingDialog();
        }
        registerSubscription("loadDialDetail", ApiClient.getBpDetail(user.getUserId(), device.did, bpId, binUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<RtosBpDetialResponse>(mView) {
                    @Override
                    public void accept(RtosBpDetialResponse reponse) {
                        super.accept(reponse);
                        mView.closeDialog();
                        // A status other than 1 leaves the page showing whatever detail it had.
                        if (reponse.status == 1) {
                            mView.showBpDetail(reponse.data);
                        }
                    }
                }, new ErrorHandlerAction(mView) {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                    }
                }));
    }
}
