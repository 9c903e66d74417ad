/*
 * Builds a device command string from the app's current device, shows a sending message, and posts
 * the command through ApiClient.sendBaseCommand. Each request is handed to registerSubscription
 * under its own key. The network call runs on the io scheduler and results are observed on the
 * main thread, where the response code decides which message the view shows. Power on and shutdown
 * send NT-family models to showNBResponseToast, while factory reset posts a device delete event
 * after a 200.
 */
package com.lanlerio.aqsh.remoteshutdown;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.events.DeviceActionEvent;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import app.api.ApiClient;
import app.command.CommandUrls;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RemoteShutdownPresenter extends BaseAction<RemoteShutdownView> implements RemoteShutdownAction {

    /**
     * The view supplies the app, the loading message and the toast calls that every command uses.
     */
    public RemoteShutdownPresenter(RemoteShutdownView view) {
        super(view);
    }

    @Override
    public void sendRemoteOpen(Device device) {
        // The command targets the app's current device, using its did and model read through the
        // view.
        final String cmdContent = CommandUrls.buildCommandD2(mView.getApp().getCurrentDevice().did,
                mView.getApp().getCurrentDevice().model);
        // The sending message is shown before the request is subscribed.
        mView.showLoadingMsg(R.string.command_sending);
        // The subscription is registered under the key remoteOpen; shutdown and factoryDefault
        // each use their own key.
        registerSubscription("remoteOpen",
                ApiClient.sendBaseCommand(cmdContent)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                            @Override
                            public void onNext(BaseCmdResponse response) {
                                // The base subscriber's onNext runs before the response code is
                                // checked.
                                super.onNext(response);
                                // NT-family models have their code interpreted by
                                // showNBResponseToast; for other models 200 shows the sent text
                                // and any other code, e.g. 404, shows the offline text.
                                if (DeviceModelRules.isNtFamily(mView.getApp().getCurrentDevice().model)) {
                                    showNBResponseToast(response.code);
                                } else if (response.code == 200) {
                                    mView.showShortToast(R.string.send_successfully);
                                } else {
                                    mView.showShortToast(R.string.device_out_of_line);
                                }
                            }
                        }));
    }

    @Override
    public void sendShutdown(Device device) {
        // D17 is built from the current device's did and model, as the power on command is.
        final String cmdContent = CommandUrls.buildCommandD17(mView.getApp().getCurrentDevice().did,
                mView.getApp().getCurrentDevice().model);
        mView.showLoadingMsg(R.string.command_sending);
        registerSubscription("shutdown",
                ApiClient.sendBaseCommand(cmdContent)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                            @Override
                            public void onNext(BaseCmdResponse response) {
                                super.onNext(response);
                                // Same code rule as power on: NT-family models go to
                                // showNBResponseToast, others split on 200.
                                if (DeviceModelRules.isNtFamily(mView.getApp().getCurrentDevice().model)) {
                                    showNBResponseToast(response.code);
                                } else if (response.code == 200) {
                                    // Shutdown reports through showShortMessage, where the other
                                    // two commands use showShortToast.
                                    mView.showShortMessage(R.string.send_successfully);
                                } else {
                                    mView.showShortMessage(R.string.device_out_of_line);
                                }
                            }
                        }));
    }

    @Override
    public void sendFactoryDefault(Device device) {
        // D160 takes only the did, unlike the D2 and D17 builders, which also take the model.
        final String cmdContent = CommandUrls.buildCommandD160(mView.getApp().getCurrentDevice().did);
        mView.showLoadingMsg(R.string.command_sending);
        registerSubscription("factoryDefault",
                ApiClient.sendBaseCommand(cmdContent)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseCmdResponse>(mView) {
                            @Override
                            public void onNext(BaseCmdResponse response) {
                                super.onNext(response);
                                // There is no NT-family branch here: only code 200 counts as
                                // success, whatever the model.
                                if (response.code == 200) {
                                    mView.showShortToast(R.string.send_successfully);
                                    // A successful reset is followed by a device delete event for
                                    // the current device; a failed one posts nothing.
                                    DeviceActionEvent.sendDeviceDelete(mView.getApp().getCurrentDevice());
                                } else {
                                    mView.showShortToast(R.string.device_out_of_line);
                                }
                            }
                        }));
    }
}
