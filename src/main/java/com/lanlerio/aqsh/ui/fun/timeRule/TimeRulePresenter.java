/*
 * Sends the chosen time rule to the current device and reports the outcome back to TimeRuleView.
 * It builds the command from the device's did and the rule, shows a loading dialog, runs the
 * request on the io scheduler and handles the reply on the main thread. A 200 code shows a success
 * toast and triggers saveTimeRule, any other code shows a failure toast, and errors go to
 * ErrorHandlerAction.
 */
package com.lanlerio.aqsh.ui.fun.timeRule;

import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import app.api.ApiClient;
import app.command.CommandUrls;
import app.rx.action.AbstractResponseAction;
import app.rx.action.ErrorHandlerAction;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TimeRulePresenter extends BaseAction<TimeRuleView> {
    public TimeRulePresenter(TimeRuleView view) {
        super(view);
    }

    public void sendTimeRule(int ruleIndex) {
        String cmd = CommandUrls.buildCommandD227(mView.getApp().getCurrentDevice().did, ruleIndex);
        mView.showLoadingDialog(R.string.command_sending);
        Subscription subscription = ApiClient.sendBaseCommand(cmd).map(new ResponseCodeChecker<BaseCmdResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseCmdResponse>() {
                    @Override
                    public void accept(BaseCmdResponse response) {
                        // Only this branch persists the rule, so the cached value follows what the
                        // device accepted.
                        if (response.code == 200) {
                            mView.showShortToast(R.string.send_successfully);
                            mView.saveTimeRule();
                        } else {
                            mView.showShortToast(R.string.send_failed);
                        }
                    }
                }, new ErrorHandlerAction(mView));
        // The subscription is passed to the base class under the fixed key "updateTimeRule".
        registerSubscription("updateTimeRule", subscription);
    }
}
