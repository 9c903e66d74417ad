/*
 * Asks the user to confirm, then sends a find-device command to the current device and reports the
 * outcome. The command URL is built by CommandUrls.buildCommandD12 from the device's did and
 * model. The response passes through a ResponseCodeChecker mapping on the io thread and is handled
 * on the main thread. Nt-family models have their code shown by showNBResponseToast, while other
 * models get a success toast only on code 200.
 */
package com.lanlerio.aqsh.h.b.lookforwatch.presenter;

import android.view.View;

import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.dialog.AlertDialogBuilder;
import com.lanlerio.aqsh.ui.fun.findwatch.view.LookForWatchActivity;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import app.api.ApiClient;
import app.command.CommandUrls;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LookForWatchPresenter extends BaseAction<LookForWatchActivity> {
    public LookForWatchPresenter(LookForWatchActivity view) {
        super(view);
    }

    public void showLookForWatchDialog() {
        new AlertDialogBuilder(mView.getContext()).build()
                .setTitle(R.string.find_device3)
                .setMessage(R.string.look_for_watch_tip)
                .setMessageSingleLine(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs only from the positive button; the cancel button has no listener.
                        sendLookForWatchCmd();
                    }
                })
                .show();
    }

    private void sendLookForWatchCmd() {
        mView.showLoadingDialog();

        // Registered under the key lookfor.
        registerSubscription("lookfor", ApiClient.sendBaseCommand(CommandUrls.buildCommandD12(mView.getApp().getCurrentDevice().getDid(), mView.getApp().getCurrentDevice().model))
                .map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                    @Override
                    public void onNext(BaseCmdResponse response) {
                        super.onNext(response);

                        // The model is read again from the current device when the response
                        // arrives.
                        if (DeviceModelRules.isNtFamily(mView.getApp().getCurrentDevice().model)) {
                            showNBResponseToast(response.code);
                        } else {
                            if (response.code == 200) {
                                mView.showShortToast(R.string.look_for_watch_send_success);
                            } else {
                                // On models outside the Nt family, any code other than 200 is
                                // reported as no network connection.
                                mView.onNoNetConnected();
                            }
                        }
                    }
                }));
    }
}
