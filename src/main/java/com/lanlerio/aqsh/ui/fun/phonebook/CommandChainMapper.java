/*
 * Sends queued command strings one at a time, each only after the previous response arrives. It
 * does this by flat-mapping itself onto every new response until the shared queue is empty, and
 * then emits the last response.
 */
package com.lanlerio.aqsh.ui.fun.phonebook;

import app.api.ApiClient;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.securitysdk.response.BaseCmdResponse;

import java.util.Queue;

import rx.Observable;
import rx.functions.Func1;

class CommandChainMapper implements Func1<BaseCmdResponse, Observable<BaseCmdResponse>> {
    final PhoneBookSyncFlow flow;
    final Queue<String> commands;

    CommandChainMapper(PhoneBookSyncFlow flow, Queue<String> commands) {
        this.flow = flow;
        this.commands = commands;
    }

    @Override
    public Observable<BaseCmdResponse> call(BaseCmdResponse baseCmdResponse) {
        // An empty queue ends the recursion, and the response that triggered this call becomes the
        // result of the whole chain.
        if (commands.isEmpty()) {
            return Observable.just(baseCmdResponse);
        }
        // poll removes the command from the shared queue, so the next call sees one fewer entry.
        return ApiClient.sendBaseCommand(commands.poll())
                .map(new ResponseCodeChecker<>())
                .flatMap(this);
    }
}
