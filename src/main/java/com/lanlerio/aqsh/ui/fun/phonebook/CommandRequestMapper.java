/*
 * Sends the first command of a sequence and passes its response to the supplied chain mapper, so
 * the remaining queued commands follow in order.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import app.api.ApiClient;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import rx.Observable;
import rx.functions.Func1;

class CommandRequestMapper implements Func1<String, Observable<BaseCmdResponse>> {
    final PhoneBookSyncFlow flow;
    final Func1<BaseCmdResponse, Observable<BaseCmdResponse>> chainMapper;

    CommandRequestMapper(PhoneBookSyncFlow flow, Func1<BaseCmdResponse, Observable<BaseCmdResponse>> chainMapper) {
        this.flow = flow;
        this.chainMapper = chainMapper;
    }

    @Override
    public Observable<BaseCmdResponse> call(String firstCommand) {
        // This first response goes straight to the chain mapper without a ResponseCodeChecker
        // step; only later responses in the chain get one.
        return ApiClient.sendBaseCommand(firstCommand)
                .flatMap(chainMapper);
    }
}
