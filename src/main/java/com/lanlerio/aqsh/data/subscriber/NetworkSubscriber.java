/*
 * Turns failures of a network request into feedback on a PageView: each exception type in onError
 * picks one reaction, from login timeout to toasts, dialogs or the no-network view. onNext raises
 * ConfigException for status 607 like BaseSubscriber, and subclasses extend onNext and can call
 * showNBResponseToast for command results.
 */
package com.lanlerio.aqsh.data.subscriber;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.exception.ServerException;
import com.lanlerio.aqsh.exception.StateException;
import com.lanlerio.aqsh.exception.TokenException;
import com.lanlerio.aqsh.ui.common.core.PageView;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.log.LogHelper;

import app.error.ApiException;

import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import rx.Subscriber;

public class NetworkSubscriber<T> extends Subscriber<T> {

    private PageView pageView;

    public NetworkSubscriber(PageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onCompleted() {

    }


    @Override
    public void onError(Throwable e) {
        LogHelper.printException("BaseNetWorkSubscriber", "onError", e);
        // A null PageView means errors are only logged.
        if (null == pageView) return;
        // ConfigException always closes the dialog, but starts login timeout only while the app is
        // not visible.
        if (e instanceof ConfigException) {
            pageView.closeDialog();
            if (!AQSHApplication.appVisible) {
                pageView.getApp().onLoginTimeout((ConfigException) e);
            }
        } else if (e instanceof TokenException) {
            pageView.onDeviceNotOnLineException((TokenException) e);
        } else if (e instanceof StateException) {
            pageView.onSendCmdException((StateException) e);
        } else if (e instanceof ApiException) {
            // ApiException messages are inserted into the format_valid_str resource, while
            // ServerException messages are shown as they are.
            pageView.showShortToast(String.format(Locale.getDefault(),
                    pageView.getContext().getString(R.string.format_valid_str), ((ApiException) e).message));
        } else if (e instanceof ServerException) {
            pageView.showShortToast(((ServerException) e).message);
        } else if (e instanceof SSLHandshakeException) {
            // An SSL failure mentioning certification gets the SSL error dialog; any other SSL
            // failure and any unlisted exception are treated as no network connection.
            if (null != e.getMessage() && StringHelper.containsCertification(e.getMessage())) {
                pageView.showSSlErrorDialog();
            } else {
                pageView.onNoNetConnected();
            }
        } else {
            pageView.onNoNetConnected();
        }
    }

    /**
     * Result toast for NT-family (NB) watches, whose commands the server keeps until the watch
     * wakes: 200 means the command is kept for the watch, any other code that it was not (the
     * same rule as LocateDeviceAction.showCmdResult).
     */
    protected void showNBResponseToast(int code) {
        if (code == 200) {
            pageView.showShortToast(R.string.cache_cmd_success);
        } else {
            pageView.showShortToast(R.string.cache_cmd_fail);
        }
    }

    @Override
    public void onNext(T response) {
        // Throwing here relies on RxJava 1 sending the exception to onError, where the
        // ConfigException branch closes the dialog and, with the app hidden, starts login timeout.
        if ((response instanceof BaseResponse) && AQSHApplication.getInstance().getLoginStatus() != 6 && AQSHApplication.getInstance().getLoginStatus() != 4 && ((BaseResponse) response).status == 607) {
            if (!AQSHApplication.appVisible) {
                throw new ConfigException();
            }
        }
    }
}
