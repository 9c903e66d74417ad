/*
 * Base presenter that fetches a device's Setting and hands it to a SettingLoadView. Both requests
 * run on the io scheduler and deliver on the Android main thread, so view calls happen on the UI
 * thread. Each subscription is registered under a fixed key through BaseAction, and subclasses
 * such as SwitchPresenter inherit both methods.
 */
package com.lanlerio.aqsh.ui.setting.presenter;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.request.SettingRequests;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 提供同名设置的接口
 */

public abstract class SettingPresenter<T extends SettingLoadView> extends BaseAction<T> implements SettingView {

    public SettingPresenter(T view) {
        super(view);
    }

    /**
     * Reads the cached setting keyed by did; only onNext is overridden, so failures are not
     * forwarded to showError here.
     */
    @Override
    public void loadSetting(Device device) {
        registerSubscription("loadSetting", SettingRequests.loadCachedSetting(device.did).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Setting>() {
                    @Override
                    public void onNext(Setting setting) {
                        super.onNext(setting);
                        mView.showSetting(setting);
                    }
                })
        );
    }

    @Override
    public void findSetting(Device device) {
        registerSubscription("findSetting", SettingRequests.findSetting(device.didId, device.did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Setting>() {
                    @Override
                    public void onNext(Setting setting) {
                        super.onNext(setting);
                        mView.showSetting(setting);
                    }

                    // Unlike loadSetting, a failed remote lookup reaches the view after
                    // BaseSubscriber's own handling.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showError(e);
                    }
                })
        );
    }

}
