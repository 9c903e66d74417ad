/*
 * Handles turning the whitelist on from the inactive screen. In onCreate the presenter registers
 * itself as the click listener on the view's enable button. A click disables the button and sends
 * flag 1 for the app's current device. The response, handled on the main thread, re-enables the
 * button and, on status 1, switches to the active screen.
 */
package com.lanlerio.whitelist.presenter;

import android.view.View;
import android.widget.Button;

import app.api.ApiClient;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.whitelist.contract.WhitelistNotActiveAction;
import com.lanlerio.whitelist.contract.WhitelistNotActiveView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WhitelistNotActivePresenter extends BaseAction<WhitelistNotActiveView> implements WhitelistNotActiveAction, View.OnClickListener {
    private Button enableButton;
    /**
     * Set in onDestroy so a late response shows no message and opens no page.
     */
    private boolean destroyed;


    public WhitelistNotActivePresenter(WhitelistNotActiveView app) {
        super(app);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        enableButton = mView.getEnableButton();
        if (enableButton != null) {
            // The presenter itself is the listener, so onClick must match on the button id.
            enableButton.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void enableWhitelist() {
        mView.showLoadingDialog();
        // Flag 1 asks the server to enable the whitelist, the counterpart of the flag 0 sent from
        // the active screen.
        registerSubscription("enableWhiteList", ApiClient.updateFlag(mView.getApp().getCurrentDevice().did, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                mView.closeDialog();
                if (enableButton != null) {
                    // The button is re-enabled before the null check, so even an empty response
                    // allows another attempt.
                    enableButton.setEnabled(true);
                }
                if (baseResponse == null) {
                    return;
                }
                if (!destroyed) {
                    // Status 1 opens the active screen; 2 reports the device offline; any other
                    // status reports a failed setting.
                    switch (baseResponse.status) {
                        default:
                            mView.showShortMessage(R.string.act_whitelist_not_active_setting_fail);
                            break;
                        case 1:
                            mView.openActivePage();
                            break;
                        case 2:
                            mView.showShortMessage(R.string.act_whitelist_not_active_device_offline);
                            break;
                    }
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.act_whitelist_not_active_btn_enable) {
            if(enableButton != null){
                // Disabling the button before the request keeps a second tap from starting another
                // request until the response re-enables it.
                enableButton.setEnabled(false);
            }
            enableWhitelist();
        }
    }
}
