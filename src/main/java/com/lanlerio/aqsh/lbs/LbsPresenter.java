/*
 * Presenter that reads and writes the current device's LBS flag. loadLbsSetting answers from
 * HomeDataCache when the cache holds a setting with a nonzero settingId. Otherwise it fetches the
 * setting, caches it and pushes lbsOpen to the view. updateLbsSwitch sends the change with the
 * cached settingId and lets LbsUpdateFunc store an accepted value. It then sets the switch to the
 * confirmed state, or back to the previous state on failure.
 */
package com.lanlerio.aqsh.lbs;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.StatusChecker;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.utils.request.SettingRequests;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.AppUtils;

import app.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LbsPresenter extends BaseAction<LbsView> implements LbsAction{

    LbsPresenter(LbsView view) {
        super(view);
    }

    @Override
    public void updateLbsSwitch(final boolean enabled) {
        Device device = mView.getApp().getCurrentDevice();

        // The cached setting, put there by loadLbsSetting or LbsUpdateFunc, supplies the settingId
        // sent with the request.
        Setting setting = HomeDataCache.getInstance().getSetting(device.did);

        // A requested state of true sends 0x2; false sends 0x1.
        byte op = (byte) (enabled ? 0x2 : 0x1);

        mView.showLoadingDialog();
        // On the io thread the response first passes LbsUpdateFunc, which saves the value locally
        // on status 1, and then StatusChecker. Only after both does it reach the subscriber on the
        // main thread.
        registerSubscription("updateFilterSwitch", ApiClient.setDeviceFlag(device.getDidId(), device.getDid(), setting.settingId, op)
                .map(new LbsUpdateFunc(device, enabled))
                .map(new StatusChecker<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView){
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // Status 1 confirms the change, and the switch is set to the requested
                        // value. Any other status is thrown here, and RxJava routes that exception
                        // to onError, which restores the switch.
                        if(baseResponse.status == 1){
                            mView.setLbsSwitchChecked(enabled);

                            // A Turkish locale gets a fixed confirmation text instead of the
                            // server's message.
                            if (AppUtils.isLanguage("tr", mView.getContext())) {
                                mView.showShortToast("Ayarland\u0131");
                            } else {
                                mView.showShortToast(baseResponse.message);
                            }
                        }else{
                            throw  new RuntimeException(baseResponse.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Sets the switch to the opposite of the requested value, which undoes the
                        // user's toggle without sending another update.
                        mView.setLbsSwitchChecked(!enabled);
                    }
                })
        );
    }

    @Override
    public void loadLbsSetting() {
        final String did = mView.getApp().getCurrentDevice().did;
        Setting setting = HomeDataCache.getInstance().getSetting(did);

        // A settingId of 0 counts as not yet loaded, so the setting is fetched from the server
        // instead.
        if(setting != null && setting.settingId != 0){
            mView.setLbsSwitchChecked(setting.lbsOpen);
        }else{
            registerSubscription("findSettingInfo", SettingRequests.findSettingAndCache(mView.getApp().getCurrentDevice())
                    .subscribe(new BaseSubscriber<Setting>(){
                        @Override
                        public void onNext(Setting s) {
                            super.onNext(s);
                            // A null result leaves the switch unchanged. A non-null one is cached
                            // under the did read at the start of the call.
                            if (s != null) {
                                HomeDataCache.getInstance().putSetting(did, s);
                                mView.setLbsSwitchChecked(s.lbsOpen);
                            }
                        }
                    }));
        }

    }
}
