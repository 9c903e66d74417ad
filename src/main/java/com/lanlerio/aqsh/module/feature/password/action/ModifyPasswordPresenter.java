/*
 * Sends a password change for the current user and device to the server, then on success stores
 * the new password for auto-login and closes the screen. A loading dialog is shown first, the
 * request runs on an IO thread, and the result is handled on the main thread.
 */
package com.lanlerio.aqsh.module.feature.password.action;

import app.api.ApiClient;

import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.modifypwd.view.ModifyPasswordActivity;
import com.lanlerio.aqsh.utils.AppHelper;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.PreferenceStore;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPasswordPresenter extends BaseAction<ModifyPasswordActivity> {


    public ModifyPasswordPresenter(ModifyPasswordActivity view) {
        super(view);
    }

    public void changePassword(final String newPassword){
        mView.showLoadingDialog();
        // The subscription is registered under the key "modifyPwdAction". The login name and ids
        // are read from the app's current user and device when the call is built.
        registerSubscription("modifyPwdAction", ApiClient.changePassword(mView.getApp().getCurrentUser().getUserId(), mView.getApp().getCurrentDevice().getDid(), newPassword, mView.getApp().getCurrentUser().loginname)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // The server's message is shown for every response, and only status 1
                        // counts as success.
                        mView.showShortToast(baseResponse.message);
                        if(baseResponse.status == 1){
                            //保存修改密码后的登录信息
                            User user = mView.getApp().getCurrentUser();
                            // Only the stored auto-login password changes; the same User object is
                            // set back as the current user.
                            AppHelper.saveAutoLoginPassword(newPassword, PreferenceStore.getInstance(mView.getContext()));
                            mView.getApp().setCurrentUser(user);
                            //修改成功退出页面
                            mView.finish();
                        }
                    }
                }));

    }
}
