/*
 * Drives a set-new-password screen on a LoginView: the field from getEmailField holds the new
 * password and getPhoneField holds its repeat. Typing in either field re-checks both with
 * StringHelper.isValidPassword and enables the login button once both pass. A click on that button
 * validates in a fixed order and stops at the first failure. When every check passes it calls
 * ApiClient.resetPassword, and a reply status of 1 returns the user to LoginActivity.
 */
package com.lanlerio.aqsh.presenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.lanlerio.aqsh.activity.LoginActivity;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.StringHelper;
import com.lanlerio.aqsh.view2.LoginView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import app.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordPresenter extends BaseAction<LoginView> implements TextWatcher {
    public ResetPasswordPresenter(LoginView view) {
        super(view);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Reads both fields whichever one changed, because one watcher serves both. It only ever calls
     * setEnabled(true), so the button keeps its current state when either check fails.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String passwordAuthCode = mView.getEmailField().getText().toString();
        String passwordAuthCodeAgain = mView.getPhoneField().getText().toString();
        if (StringHelper.isValidPassword(passwordAuthCode) && StringHelper.isValidPassword(passwordAuthCodeAgain)) {
            mView.getLoginButton().setEnabled(true);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerOnClickListener(mView.getLoginButton(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwordAuthCode = mView.getEmailField().getText().toString();
                String passwordAuthCodeAgain = mView.getPhoneField().getText().toString();
                // Checks run in order: first field empty, first field not strong, second field
                // empty, then mismatch. Each failure sets an error or shows a toast and sends
                // nothing.
                if (TextUtils.isEmpty(passwordAuthCode)) {
                    mView.getEmailField().setError(mView.getContext().getString(R.string.no_empty));
                } else {
                    if (StringHelper.isNotStrongPassword(passwordAuthCode)) {
                        mView.getEmailField().setError(mView.getContext().getString(R.string.password_is_black));
                        // A weak first password also makes the send button visible next to the
                        // error.
                        mView.getSendButton().setVisibility(View.VISIBLE);
                    } else {
                        if (TextUtils.isEmpty(passwordAuthCodeAgain)) {
                            mView.getPhoneField().setError(mView.getContext().getString(R.string.no_empty));
                        } else {
                            // The match check comes last, so by now the first field is non-empty
                            // and strong and the second is non-empty.
                            if (!passwordAuthCode.equals(passwordAuthCodeAgain)) {
                                mView.showShortToast(R.string.password_not_matched_at_twice_input);
                            } else {
                                mView.showLoadingDialog();
                                // The request takes the view's email and password plus the first
                                // field's text. The reply's message is toasted whatever its
                                // status.
                                registerSubscription("modifyPwd", ApiClient.resetPassword(mView.getEmail(), mView
                                      .getPassword(), 396, passwordAuthCode)
                                      .subscribeOn(Schedulers.io())
                                      .observeOn(AndroidSchedulers.mainThread())
                                      .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                                          @Override
                                          public void onNext(BaseResponse baseResponse) {
                                              super.onNext(baseResponse);
                                              mView.showShortToast(baseResponse.message);
                                              // Only status 1 leaves this screen, opening
                                              // LoginActivity with the action
                                              // ACTION_RESET_PASSWORD.
                                              if (baseResponse.status == 1) {
                                                  Intent intent = new Intent(mView.getContext(), LoginActivity.class);
                                                  intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                  intent.setAction("ACTION_RESET_PASSWORD");
                                                  mView.getContext().startActivity(intent);
                                              }
                                          }
                                      }));
                            }
                        }
                    }
                }
            }
        });
        // The shared watcher goes on both fields, so an edit to either re-runs afterTextChanged.
        mView.getEmailField().addTextChangedListener(this);
        mView.getPhoneField().addTextChangedListener(this);
    }
}
