/*
 * Contract a screen offers its logic: the PageLifecycle handler from getAction, loading messages
 * and dialogs with text as a String or resource id, short toasts and messages, handlers for
 * StateException, TokenException, no network connection and the SSL error dialog, and access to
 * the context, application, base activity, FragmentActivity and fragment manager.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.exception.StateException;
import com.lanlerio.aqsh.exception.TokenException;

public interface PageView {

    PageLifecycle getAction();

    void showLoadingDialog();

    void showLoadingMsg();

    void showLoadingMsg(int res);

    void showLoadingDialog(String str);

    void showLoadingDialog(int resStr);

    void closeLoadingMsg();

    void closeDialog();

    void showShortToast(String str);

    void showShortToast(int res);

    void showShortMessage(int res);

    void showShortMessage(String str);

    void onSendCmdException(StateException e);

    void onNoNetConnected();

    void onDeviceNotOnLineException(TokenException e);

    void showSSlErrorDialog();

    Context getContext();

    AQSHApplication getApp();

    BaseActivity getBaseActivity();

    FragmentActivity getActivity();

    FragmentManager getSupportFragmentManager();
}
