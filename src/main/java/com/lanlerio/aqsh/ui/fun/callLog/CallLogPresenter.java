/*
 * Requests one page of call records for the current device and user on an io thread and delivers
 * the reply to CallLogView on the main thread. The request is registered under the key
 * "findCallLogs". The more flag passes through untouched, so the view can tell a replacing load
 * from an appended page. A reply and an error both close the view's dialog first, then end in one
 * view callback each.
 */
package com.lanlerio.aqsh.ui.fun.callLog;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.CallLogResponse;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Reads the current device's call log from the server (devCallLog, "findList"), newest first.
 */
public class CallLogPresenter extends BaseAction<CallLogView> {

    public CallLogPresenter(CallLogView view) {
        super(view);
    }

    /**
     * minCallTime null asks for the newest calls; a page of earlier calls passes the call_time of
     * the last call shown.
     */
    public void loadCallLogs(String minCallTime, final boolean more) {
        Device device = mView.getApp().getCurrentDevice();
        // findCallLogs hands its third argument to the "min_call_time" field.
        registerSubscription("findCallLogs", ApiClient.findCallLogs(device.did, mView.getApp().getCurrentUser().userId, minCallTime)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<CallLogResponse>(mView) {
                    @Override
                    public void onNext(CallLogResponse response) {
                        super.onNext(response);
                        // The dialog is closed for every reply, including one with a status other
                        // than 1, before the list is updated.
                        mView.closeDialog();
                        // Any status other than 1 shows no calls.
                        mView.showCallLogs(response.status == 1 ? response.data : null, more);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error never reaches showCallLogs; the view only hears onLoadFailed,
                        // so its list is left as it was.
                        super.onError(e);
                        mView.closeDialog();
                        mView.onLoadFailed();
                    }
                }));
    }
}
