/*
 * Base RxJava subscriber that logs every error and reacts to two cases: a ConfigException while
 * the app is not visible starts the application's login-timeout handling, and an SSL handshake
 * failure whose message mentions certification shows the update dialog over the top activity.
 */
package com.lanlerio.aqsh.data.subscriber;

import android.app.Activity;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.utils.UpdateTipHelper;
import com.lanlerio.aqsh.utils.ads.AppAdController;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.log.LogHelper;

import java.util.Stack;

import javax.net.ssl.SSLHandshakeException;

import rx.Subscriber;

public class BaseSubscriber<T> extends Subscriber<T> {


    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        LogHelper.printException("BaseSubscriber", "BaseSubscriber", e);
        if (e instanceof ConfigException && !AQSHApplication.appVisible) {
            AQSHApplication.getInstance().onLoginTimeout((ConfigException) e);
        } else if (e instanceof SSLHandshakeException) {
            if (null != e.getMessage() && StringHelper.containsCertification(e.getMessage())) {
                Stack<Activity> stack = AppAdController.getActivityStack();
                if (!stack.isEmpty()) {
                    UpdateTipHelper.showUpdateDialog(stack.peek(), stack.peek());
                }
            }
        }
    }

    @Override
    public void onNext(T response) {
        // Status 607 outside login states 6 and 4 throws ConfigException when the app is not
        // visible; RxJava 1 routes an exception thrown from onNext of a subscriber attached with
        // subscribe() to onError, which then starts the login-timeout handling.
        if ((response instanceof BaseResponse) && AQSHApplication.getInstance().getLoginStatus() != 6 && AQSHApplication.getInstance().getLoginStatus() != 4 && ((BaseResponse) response).status == 607) {
            if (!AQSHApplication.appVisible) {
                throw new ConfigException();
            }

        }
    }


}
