/*
 * Sends a new love-heart count for the current device and, once that succeeds, mirrors it in the
 * cached user. modifyLoveHeart chains several steps: it sends a D23 device command built from the
 * device id and the count, checks the response code, then updates the device mode on the server
 * with the same count, and finally stores the count on the current user. Network work runs on the
 * io scheduler and results arrive on the main thread. The loading dialog is shown before the chain
 * starts, and the subscription is registered under the name modifyLoveHeart.
 */
package com.lanlerio.aqsh.ui.fun.loveheart;

import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import app.api.ApiClient;
import app.command.CommandUrls;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoveHeartAction extends BaseAction<LoveHeartActivity> {

    LoveHeartAction(LoveHeartActivity activity) {
        super(activity);
    }

    public void modifyLoveHeart(final int count) {
        mView.showLoadingDialog();
        registerSubscription("modifyLoveHeart",
                ApiClient.sendBaseCommand(CommandUrls.buildCommandD23(mView.getApp().getCurrentDevice().getDid(), count))
                        .map(new ResponseCodeChecker<>())
                        .flatMap(new Func1<BaseCmdResponse, Observable<BaseResponse>>() {
                            @Override
                            public Observable<BaseResponse> call(BaseCmdResponse response) {
                                // Only code 200 moves on to the server update. Any other code
                                // throws, which ends the chain with an error instead of sending a
                                // second request.
                                if (response.code == 200)
                                    return ApiClient.updateDeviceMode(mView.getApp().getCurrentUser().getUserId(), mView.getApp().getCurrentDevice().getDid(), count);
                                else
                                    throw new RuntimeException();
                            }
                        })
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse response) {
                                // The user is updated only when the server reports status 1. The
                                // response passes downstream either way, so the subscriber still
                                // receives it.
                                if (response.status == 1) {
                                    mView.getApp().getCurrentUser().setRedheart((byte) count);
                                    User user = mView.getApp().getCurrentUser();
                                    user.setRedheart((byte) count);
                                    // The count arrives already clamped to 0..99 by
                                    // LoveHeartActivity, so the byte cast keeps its value, e.g. 99
                                    // stays 99.
                                    mView.getApp().setCurrentUser(user);
                                }
                                return response;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                            @Override
                            public void onNext(BaseResponse loveHeartResponse) {
                                super.onNext(loveHeartResponse);
                                // Shows the server's message for every forwarded response, whether
                                // its status is 1 or not.
                                mView.showShortToast(loveHeartResponse.message);
                            }
                        }));
    }
}
