/*
 * Fetches the current device's collected SMS list and updates its SMS setting through ApiClient,
 * running each request on the io scheduler and handing the result to the CollectSmsView on the
 * Android main thread. Each call shows a loading dialog first, closes it in onNext, and registers
 * its subscription through BaseAction under a fixed key.
 */
package com.lanlerio.aqsh.ui.fun.collectsms.action;

import app.api.ApiClient;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.common.core.PageLifecycle;
import com.lanlerio.aqsh.ui.fun.collectsms.view.CollectSmsView;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.CollectSmsListResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectSmsPresenter extends BaseAction<CollectSmsView> implements PageLifecycle {
    public CollectSmsPresenter(CollectSmsView activity) {
        super(activity);
    }

    /**
     * Sends the current device's did together with the given imei. Only status 1 passes the list
     * to the view; any other status just closes the dialog.
     */
    public void loadCollectSms(String imei) {
        mView.showLoadingDialog();
        registerSubscription("findDidMessageInfo", ApiClient.getCollectSmsList(mView.getApp().getCurrentDevice().did, imei)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<CollectSmsListResponse>(mView) {
                            @Override
                            public void onNext(CollectSmsListResponse response) {
                                super.onNext(response);
                                mView.closeDialog();
                                //            status：1成功    2设备不在线
                                if (response.status == 1) {
                                    mView.showSmsList(response.data);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                            }
                        })
        );
    }

    /**
     * Sends status as the new SMS setting value for the current device.
     */
    public void updateSmsSetting(int status){
        mView.showLoadingDialog();
        registerSubscription("upDidMessageSetInfo", ApiClient.updateCount(mView.getApp().getCurrentDevice().did, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {

                    @Override
                    public void onNext(BaseResponse response) {
                        super.onNext(response);
                        mView.closeDialog();
                        // Status 1 notifies the view and closes the page, 2 shows the
                        // device-offline toast, and every other value shows the setting-failed
                        // toast.
                        if(response.status == 1){
                            mView.onSettingUpdated();
                            mView.finish();
                        } else if(response.status == 2){
                            mView.showShortToast(R.string.device_out_of_line);
                        }else {
                            mView.showShortToast(R.string.act_whitelist_not_active_setting_fail);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                })
        );

    }

}
