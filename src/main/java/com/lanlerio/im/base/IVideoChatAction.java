/*
 * Contract for the one-to-one video chat action. It shares the keyed subscription and listener
 * registry of the other action interfaces. It adds getting a sign string, joining and leaving a
 * room, overtime handling, camera, mic and hands-free toggles, camera switching and a debug click.
 */
package com.lanlerio.im.base;

import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.lanlerio.aqsh.ui.common.core.PageLifecycle;

import rx.Subscription;

public interface IVideoChatAction extends PageLifecycle {
    void debugClick();

    void getSignStr();

    void joinRoom();

    void overTime();

    void intendToLeave();

    /**
     * Unlike the group version, this returns no result.
     */
    void onCameraClose(boolean isStop);

    boolean onHandsFree(boolean isHandsFree);

    boolean onToggleMic(boolean isStop);

    /**
     * 自定摄像头切换
     */
    public void onCameraSwitch();

    @Override
    void registerSubscription(String key, Subscription subscription);

    void unRegisterSubscription(String key);

    Subscription getSubscription(String key);

    void registerOnClickListener(View view, View.OnClickListener onClickListener);

    void registerOnClickListener(View view, View.OnClickListener onClickListener, long time);

    void unSubscribe(Subscription subscription);
    void registerSubscription(Subscription subscription);

    void registerOnTextChangedListener(TextView tv_ime, long time, TextWatcher watcher);
}
