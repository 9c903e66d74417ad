/*
 * Wires the page's one button to a confirmation dialog, and only the dialog's confirm action
 * starts the cancel request, so a single tap never deletes anything. The request sends the current
 * user's id and login name on an io thread under the key "cancellationAccount". The reply is
 * handled on the main thread, where the loading dialog opened before the request is closed.
 */
package com.lanlerio.aqsh.ui.fun.cancellationaccount;

import android.view.View;

import com.github.mzule.activityrouter.annotation.Router;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.main.account.LogoutItem;
import com.lanlerio.aqsh.ui.common.core.BaseActivity;
import com.lanlerio.aqsh.ui.common.dialog.SgAlertDialog;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Delete account (Me › Delete account): a notice of what deleting does and a button that, once
 * confirmed, asks the server to cancel the account. On success the app logs out as the logout
 * button does; any other answer shows the server's message and leaves the account as it is.
 */
@Router("cancellation_account")
public class CancellationAccountActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void initViews() {
        super.initViews();
        setTitleBarTitle(R.string.question_cancellation_account);
        findViewById(R.id.btn_cancellation_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_cancellation_account has this listener, so the clicked view is not checked; the
        // dialog is shown with no tag.
        SgAlertDialog.newInstance(getString(R.string.cancellation_account_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelAccount();
            }
        }).show(getSupportFragmentManager(), null);
    }

    /**
     * showLoadingDialog comes before the request, so the wait is visible until onNext closes the
     * dialog.
     */
    private void cancelAccount() {
        showLoadingDialog();
        User user = getApp().getCurrentUser();
        registerSubscription("cancellationAccount", ApiClient.cancellationAccount(user.getUserId(), user.getLoginname())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(this) {
                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        closeDialog();
                        // The server's message is shown whatever the status, so a refusal is
                        // explained by the same toast as a success.
                        showShortToast(response.message);
                        if (response.status == 1) {
                            new LogoutItem(CancellationAccountActivity.this).logout();
                        }
                    }
                }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_cancellation_account;
    }
}
