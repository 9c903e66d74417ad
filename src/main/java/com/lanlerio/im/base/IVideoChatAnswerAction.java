/*
 * Contract for answering an incoming call. It offers getToken, the same keyed subscription and
 * listener registry as the other actions, and three call outcomes: rejectCall, handUp and handOff.
 */
package com.lanlerio.im.base;

import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import rx.Subscription;

public interface IVideoChatAnswerAction extends PageLifecycle {
    String getToken();

    @Override
    void registerSubscription(String key, Subscription subscription);

    void unRegisterSubscription(String key);

    Subscription getSubscription(String key);

    void registerOnClickListener(View view, View.OnClickListener onClickListener);

    void registerOnClickListener(View view, View.OnClickListener onClickListener, long time);

    void rejectCall();

    void handUp();

    void handOff();

    void unSubscribe(Subscription subscription);

    void registerSubscription(Subscription subscription);

    void registerOnTextChangedListener(TextView tv_ime, long time, TextWatcher watcher);
}
