/*
 * Drives the Me page. When the page view is created it asks the view to decide banner visibility.
 * When loadAdStatus is called it queries AdvertiseManager for local ad readiness and hands the
 * result to the view on the Android main thread. The subscription is registered under a fixed key
 * through registerSubscription.
 */
package com.lanlerio.aqsh.main.me;

import com.lanlerio.aqsh.advertise.AdvertiseManager;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.util.log.LogHelper;

import rx.android.schedulers.AndroidSchedulers;

public class MePresenter extends BaseAction<MeView> implements MeAction {
    MePresenter(MeView view) {
        super(view);
    }

    @Override
    public void loadAdStatus() {
        LogHelper.info("查询俄罗斯广告");
        registerSubscription("getIsShowRuOnlineAdv", AdvertiseManager.isLocalAdReady(mView.getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean ready) {
                        super.onNext(ready);
                        mView.loadAdImage(ready);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed query is passed on as not ready, so the view falls back to the
                        // bundled banner.
                        mView.loadAdImage(false);
                    }
                }));
    }

    @Override
    public void onCreateView() {
        super.onCreateView();

        mView.updateAdVisibility();
    }
}
