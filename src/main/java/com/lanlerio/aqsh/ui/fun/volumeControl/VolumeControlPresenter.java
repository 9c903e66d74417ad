/*
 * Sends the volume command for the current device on an IO thread and handles the reply on the
 * main thread. A loading dialog covers the send. A code of 200 saves the level through the view,
 * and any other code only shows the offline message. Errors go to ErrorHandlerAction instead of
 * accept.
 */
package com.lanlerio.aqsh.ui.fun.volumeControl;

import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.rx.action.AbstractResponseAction;
import app.rx.action.ErrorHandlerAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VolumeControlPresenter extends BaseAction<VolumeControlView> {

    public VolumeControlPresenter(VolumeControlView view) {
        super(view);
    }

    /**
     * Sends the level to the current device; the page keeps it only once the watch has it.
     */
    public void sendVolume(final int level) {
        // The device id is read at send time, so the command goes to whichever device is current
        // then.
        String cmd = CommandUrls.buildVolumeCommand(mView.getApp().getCurrentDevice().did, level);
        mView.showLoadingDialog(R.string.command_sending);
        // The reply passes through ResponseCodeChecker before accept sees it. Because of
        // observeOn, accept and the error handler both run on the main thread, where the view can
        // be touched.
        registerSubscription("sendVolume", ApiClient.sendBaseCommand(cmd).map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseCmdResponse>() {
                    @Override
                    public void accept(BaseCmdResponse response) {
                        mView.closeDialog();
                        if (response.code == 200) {
                            mView.showShortToast(R.string.send_successfully);
                            // level is the captured final parameter, so the level saved is exactly
                            // the one that was sent.
                            mView.saveVolume(level);
                        } else {
                            mView.showShortToast(R.string.device_out_of_line);
                        }
                    }
                }, new ErrorHandlerAction(mView)));
    }
}
