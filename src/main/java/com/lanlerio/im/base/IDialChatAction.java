/*
 * Contract for the dial screen's action object. It extends PageLifecycle, keeps Rx Subscriptions
 * under string keys for lookup or removal, attaches click and text-change listeners, and starts a
 * video chat from a chat type, account and ticket.
 */
package com.lanlerio.im.base;

import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import rx.Subscription;

public interface IDialChatAction extends PageLifecycle {
    String getTicket();

    @Override
    void registerSubscription(String key, Subscription subscription);

    void unRegisterSubscription(String key);

    Subscription getSubscription(String key);

    void registerOnClickListener(View view, View.OnClickListener onClickListener);

    void registerOnClickListener(View view, View.OnClickListener onClickListener, long time);

    void unSubscribe(Subscription subscription);
    void registerSubscription(Subscription subscription);

    void registerOnTextChangedListener(TextView tv_ime, long time, TextWatcher watcher);

    void startVideoChat(int chatType,String account,String ticket);
}
