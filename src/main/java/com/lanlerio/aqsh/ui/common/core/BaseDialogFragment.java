/*
 * Base dialog fragment that passes the fragment lifecycle on to a page action object and gives
 * subclasses loading dialogs and short messages. onCreateView inflates the subclass layout,
 * creates the LoadingDialog helper and gets the action from getAction. onStart, onResume, onPause,
 * onStop and onDestroyView then forward to that action when it exists. A message or loading dialog
 * is shown only while mIsVisible is true, which onStart sets and onStop clears, and the activity
 * is present and not finishing.
 */
package com.lanlerio.aqsh.ui.common.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.application.AQSHApplication;
import com.lanlerio.aqsh.exception.ConfigException;
import com.lanlerio.aqsh.exception.StateException;
import com.lanlerio.aqsh.exception.TokenException;
import com.lanlerio.aqsh.utils.LoadingDialog;
import com.lanlerio.dawoodwatches.R;

import java.lang.reflect.Field;

/**
 * DialogFragment的基类
 */
public abstract class BaseDialogFragment<T extends PageLifecycle> extends DialogFragment implements PageView {

    /**
     * Null when getAction returns null; every forwarding call checks for that.
     */
    protected T mAction;
    /**
     * Set only between onCreateView and onDestroyView. The show methods below use it without a
     * null check, so they must only be called in that window.
     */
    protected LoadingDialog mDialogUtils;

    /**
     * Starts true, so messages are allowed before the first onStart; after onStop nothing is shown
     * until the next onStart.
     */
    private boolean mIsVisible = true;

    /**
     * Returns early without an activity or a view, because the window token comes from the
     * fragment's view.
     */
    protected void dismissInputSoft() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != manager) {
            manager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * onCreateView inflates this id, so subclasses must override the -1 default with a real
     * layout.
     */
    public int getLayoutId() {
        return -1;
    }

    @Override
    public AQSHApplication getApp() {
        return AQSHApplication.getInstance();
    }

    @Override
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the window background transparent so that only the inflated layout is drawn.
        // getDialog must be non-null here, which holds when the fragment is shown as a dialog.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        View view = inflater.inflate(getLayoutId(), container, false);
        mDialogUtils = LoadingDialog.create(getContext());
        mAction = getAction();
        if (mAction != null) {
            mAction.onCreateView();
        }

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog subclass hides the keyboard on every dismiss, whatever triggers it, before
        // the window is dismissed.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void dismiss() {
                dismissInputSoft();
                super.dismiss();
            }
        };
    }

    @Override
    public abstract T getAction();

    @Override
    public void onDestroyView() {
        // Closes any open loading dialog while the helper is still set; afterwards it is nulled.
        closeDialog();
        mDialogUtils = null;
        if (mAction != null)
            mAction.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAction != null) {
            mAction.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAction != null) {
            mAction.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsVisible = true;
        if (mAction != null) {
            mAction.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsVisible = false;
        if (mAction != null) {
            mAction.onStop();
        }
    }

    /**
     * 通过反射设置DialogFragment的状态字段，再以允许状态丢失的方式提交
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Sets mDismissed to false and mShownByMe to true on fields declared by the direct
        // superclass of the runtime class. If either field is not found, neither is set, the stack
        // trace is printed, and the add below still runs.
        try {
            Field dismissed = getClass().getSuperclass().getDeclaredField("mDismissed");

            Field shownByMe = getClass().getSuperclass().getDeclaredField("mShownByMe");
            dismissed.setAccessible(true);

            shownByMe.setAccessible(true);

            dismissed.setBoolean(this, false);

            shownByMe.setBoolean(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // commitAllowingStateLoss adds the dialog even after the host has saved its state, where
        // commit would throw; an add made then may be lost if that state is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void showLoadingDialog(String msg) {
        if (mIsVisible && (getActivity() != null) && (!getActivity().isFinishing())) {
            mDialogUtils.createLoadingDialogWithTip(msg).show();
        }
    }

    @Override
    public void showLoadingDialog() {
        if (mIsVisible && getActivity() != null && !getActivity().isFinishing()) {
            mDialogUtils.createLoadingDialog().show();
        }
    }

    public void showLoadingDialog(boolean isCancel) {
        if (mIsVisible && getActivity() != null && !getActivity().isFinishing()) {
            mDialogUtils.createLoadingDialogWithTipVisibility(isCancel).show();
        }
    }

    @Override
    public void showShortToast(String msg) {
        if (mIsVisible && getActivity() != null && !getActivity().isFinishing()) {
            // Goes through the helper's timed display rather than a Toast, and is subject to the
            // same visibility checks as the loading dialogs.
            mDialogUtils.showLoadingTimed(msg);
        }
    }

    @Override
    public void closeDialog() {
        if (null != mDialogUtils) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                mDialogUtils.dismissDialog(getContext());
            }
        }
        // The helper is released in onDestroyView. It is created again only in onCreateView.
    }

    @Override
    public void onDeviceNotOnLineException(TokenException e) {
        if (mIsVisible) {
            showShortToast(R.string.device_out_of_line);
        }
    }

    /**
     * Shows the message and opens LoginActivity only when the dialog is visible; a stopped dialog
     * ignores the timeout.
     */
    public void onLoginTimeOutException(ConfigException e) {
        if (mIsVisible) {
            showShortToast(R.string.out_of_line);
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    @Override
    public void onNoNetConnected() {
        if (mIsVisible) {
            showShortToast(R.string.no_net_connected);
        }
    }

    @Override
    public void onSendCmdException(StateException e) {
        // There is no mIsVisible check here, but showShortToast(int) applies it before anything is
        // shown.
        showShortToast(R.string.send_failed);
    }

    public void toActivity(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        getActivity().startActivity(intent);
    }

    @Override
    public void showSSlErrorDialog() {
    }

    @Override
    public void showShortToast(int msgId) {
        if (mIsVisible && getActivity() != null && !getActivity().isFinishing()) {
            mDialogUtils.showLoadingFromResource(msgId);
        }
    }

    @Override
    public void closeLoadingMsg() {
        closeDialog();
    }

    @Override
    public void showLoadingMsg() {
        showLoadingDialog();
    }

    public void showLoadingMsg(String msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void showLoadingMsg(int msgId) {
        // Goes through showLoadingDialog(int), which turns the id into text with getString.
        showLoadingDialog(msgId);
    }

    @Override
    public void showShortMessage(String msg) {
        showShortToast(msg);
    }

    @Override
    public void showShortMessage(int msgId) {
        // 0 is never a valid resource id, so it is treated as no message and is not passed to
        // getString.
        if (msgId != 0) {
            showShortMessage(getString(msgId));
        }
    }

    @Override
    public void showLoadingDialog(int msgId) {
        if (mIsVisible && getActivity() != null && !getActivity().isFinishing()) {
            mDialogUtils.createLoadingDialogWithTip(getString(msgId)).show();
        }
    }
}
