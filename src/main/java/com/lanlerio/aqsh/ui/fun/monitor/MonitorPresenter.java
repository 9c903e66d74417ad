/*
 * Sends a prebuilt monitor command through ApiClient and reports the result to the view as a
 * toast. The request runs on the io scheduler, and its callbacks are delivered on the Android main
 * thread, so the mView calls are made there.
 */
package com.lanlerio.aqsh.ui.fun.monitor;

import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import app.api.ApiClient;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MonitorPresenter extends BaseAction<MonitorView> implements MonitorAction {
    public MonitorPresenter(MonitorView view) {
        super(view);
    }

    @Override
    public void setVoiceListener(String cmd) {
        // The loading dialog is shown before the request starts.
        mView.showLoadingDialog();
        Observable<BaseCmdResponse> observable = ApiClient.sendBaseCommand(cmd).map(new ResponseCodeChecker<BaseCmdResponse>());
        // The subscription is registered with the base action under the key "updateVoiceListener".
        registerSubscription("updateVoiceListener", observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseCmdResponse>() {
                    @Override
                    public void onNext(BaseCmdResponse baseResponse) {
                        super.onNext(baseResponse);
                        // Only a response code of 200 counts as sent; any other code, like
                        // onError, shows send_failed.
                        if (baseResponse.code == 200) {
                            mView.showShortToast(R.string.send_successfully);
                        } else {
                            mView.showShortToast(R.string.send_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showShortToast(R.string.send_failed);
                    }
                }));
    }
}
