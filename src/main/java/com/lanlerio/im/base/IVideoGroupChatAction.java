/*
 * Contract that VideoGroupChatActivity drives. It calls joinRoom once permissions are granted and
 * intendToLeave on hang-up, the time limit or a phone state change. It also calls the three
 * toggles from its check boxes and registeredPhoneStateListener from initViews.
 */
package com.lanlerio.im.base;

import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import rx.Subscription;

public interface IVideoGroupChatAction extends PageLifecycle {
    void joinRoom();

    void intendToLeave();

    /**
     * isStop is true when the camera check box is cleared, that is, when the camera should be off.
     */
    boolean onCameraClose(boolean isStop);

    boolean onHandsFree(boolean isHandsFree);

    boolean onToggleMic(boolean isStop);

    @Override
    void registerSubscription(String key, Subscription subscription);

    void unRegisterSubscription(String key);

    Subscription getSubscription(String key);

    void registerOnClickListener(View view, View.OnClickListener onClickListener);

    void registerOnClickListener(View view, View.OnClickListener onClickListener, long time);

    void unSubscribe(Subscription subscription);
    void registerSubscription(Subscription subscription);
    void registeredPhoneStateListener();

    void registerOnTextChangedListener(TextView tv_ime, long time, TextWatcher watcher);
}
