/*
 * Device menu entry that asks the server for the device's SMS collection state, then routes to
 * either the list or the home page. A click shows progress and runs the request for the device's
 * did on the io scheduler. The answer is handled on the main thread, where status and open pick
 * the page.
 */
package com.lanlerio.aqsh.main.device;

import android.content.Context;

import com.github.mzule.activityrouter.router.Routers;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.CollectSmsSetStatusResponse;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CollectSmsItem extends DeviceMenuItem {

    public CollectSmsItem(Context context) {
        super(context, R.string.collect_sms_home_title, R.drawable.collect_sms_icon);
    }

    @Override
    public void onClick() {
        loadCollectSmsStatus();
    }

    /**
     * Public, so the flow can also be started without a click.
     */
    public void loadCollectSmsStatus() {
        showProgressWithMessage("");

        addSubscription("findDidMessageSetInfo",
                ApiClient.setCollectSmsStatus(getDevice().did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CollectSmsSetStatusResponse>() {

                    @Override
                    public void onNext(CollectSmsSetStatusResponse collectSmsSetStatusResponse) {
                        super.onNext(collectSmsSetStatusResponse);
                        hideLoading();
                        //根据返回状态选择跳转界面
                        if (collectSmsSetStatusResponse.status == 1) {
                            // With status 1, open == 1 leads to the list and any other open value
                            // leads to the home page.
                            if (collectSmsSetStatusResponse.open == 1) {
                                Routers.open(getContext(), "SecurityGuard://collect_sms_list");
                            } else {
                                Routers.open(getContext(), "SecurityGuard://collect_sms_home");
                            }
                        } else if (collectSmsSetStatusResponse.status == 2) {
                            // Status 2 goes to the list whatever open holds; any other status
                            // opens nothing, so the reply only hides the progress.
                            Routers.open(getContext(), "SecurityGuard://collect_sms_list");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors defer to BaseSubscriber first, then clear the progress that
                        // onClick showed; no page opens.
                        super.onError(e);
                        hideLoading();
                    }
                }));

    }
}
