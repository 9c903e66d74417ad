/*
 * Sends the first command string through ApiClient and hands its response to the given function,
 * which BatchSplitFunc sets to a NextCommandFunc so the remaining queued commands follow in order.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import app.api.ApiClient;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import rx.Observable;
import rx.functions.Func1;

class CommandFunc implements Func1<String, Observable<BaseCmdResponse>> {
    final BatchSplitFunc splitFunc;
    final Func1 func;

    CommandFunc(BatchSplitFunc batchsplitfunc, Func1 func1) {
        splitFunc = batchsplitfunc;
        func = func1;
    }

    @Override
    public Observable<BaseCmdResponse> call(String s) {
        return ApiClient.sendBaseCommand(s).flatMap(func);
    }
}
