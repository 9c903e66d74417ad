/*
 * Drains the command queue it shares with BatchSplitFunc and SendContactsFunc, one response at a
 * time, then emits the last response downstream.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import app.api.ApiClient;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import java.util.Queue;

import rx.Observable;
import rx.functions.Func1;

/**
 * Sends the queued commands one after another until the queue is empty.
 */
class NextCommandFunc implements Func1<BaseCmdResponse, Observable<BaseCmdResponse>> {
    final BatchSplitFunc splitFunc;
    final Queue queue;

    NextCommandFunc(BatchSplitFunc batchsplitfunc, Queue queue1) {
        splitFunc = batchsplitfunc;
        queue = queue1;
    }

    @Override
    public Observable<BaseCmdResponse> call(BaseCmdResponse baseCmdResponse) {
        // flatMap(this) re-enters call for each reply, so the sends never overlap: with three
        // queued, CommandFunc sends the first, and this sends the second and then the third.
        return queue.isEmpty() ? Observable.just(baseCmdResponse) : ApiClient.sendBaseCommand((String) queue.poll()).map(new ResponseCodeChecker<>()).flatMap(this);
    }
}
