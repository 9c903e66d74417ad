/*
 * Saves the current device's five SOS phone numbers and finds the device's IMEI for display.
 * saveSetting builds one chain on an IO thread: it sends a device command with the numbers, checks
 * the reply code, obtains a setting id (looking it up when there is none), pushes the numbers to
 * the server record, and stores the setting locally on status 1. The response is then shown on the
 * main thread. queryHighService takes the IMEI from the in-memory device, then the local database,
 * then the server via loadImeiFromServer, which also caches it. Each chain is registered under a
 * name with registerSubscription.
 */
package com.lanlerio.aqsh.sos;

import android.text.TextUtils;

import com.lanlerio.aqsh.exception.StateException;
import com.lanlerio.aqsh.data.dao.DeviceDao;
import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.ui.setting.presenter.SettingPresenter;
import com.lanlerio.aqsh.utils.request.SettingRequests;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.DeviceImeiResponse;

import app.api.ApiClient;
import app.command.CommandUrls;
import lib.common.stats.Analytics;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SosNumberPresenter extends SettingPresenter<SosView> implements SosAction {
    SosNumberPresenter(SosView d) {
        super(d);

    }

    @Override
    public void saveSetting(User user, final Device device, final Setting setting) {

        Analytics.record(mView.getContext());
        registerSubscription("updateSosNumber",
                ApiClient.sendBaseCommand(CommandUrls.buildCommandD7(mView.getApp().getCurrentDevice().did, setting.sosNumber1,
                        setting.sosNumber2, setting.sosNumber3, setting.sosNumber4, setting.sosNumber5))
                        .map(new ResponseCodeChecker<BaseCmdResponse>())
                        .map(new Func1<BaseCmdResponse, Setting>() {
                            @Override
                            public Setting call(BaseCmdResponse baseCmdResponse) {
                                // Any command reply other than 200 becomes an error, so the server
                                // update and the local save below are skipped and the chain ends
                                // in the subscriber's onError rather than onNext.
                                if (baseCmdResponse.code != 200) {
                                    throw new StateException();
                                }

                                return setting;
                            }
                        })
                        .flatMap(new Func1<Setting, Observable<Setting>>() {
                            @Override
                            public Observable<Setting> call(Setting setting) {

                                // A settingId above zero means the setting record is already
                                // known. For example, settingId 0 triggers a findSetting lookup by
                                // the device's didId and did to fetch the record whose id is used
                                // next.
                                if (setting != null && setting.settingId > 0L) {
                                    return Observable.just(setting);
                                }

                                return SettingRequests.findSetting(mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice().did);
                            }
                        })
                        .flatMap(new Func1<Setting, Observable<BaseResponse>>() {
                            @Override
                            public Observable<BaseResponse> call(Setting sos) {
                                // The parameter sos supplies only the settingId; the five numbers
                                // still come from the setting passed into saveSetting.
                                return ApiClient.updateDeviceInfoFull(mView.getApp().getCurrentDevice().didId, mView.getApp().getCurrentDevice().did, sos.settingId,
                                        setting.sosNumber1,
                                        setting.sosNumber2,
                                        setting.sosNumber3,
                                        setting.sosNumber4,
                                        setting.sosNumber5);
                            }
                        })
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse response) {
                                // Only status 1 persists the setting locally, so a rejected update
                                // leaves the stored numbers unchanged while the response message
                                // is still shown.
                                if (response.status == 1) {
                                    new SettingDao().save(setting);
                                }
                                return response;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                            @Override
                            public void onNext(BaseResponse response) {
                                super.onNext(response);
                                mView.showResponseMessage(response);
                            }
                        })
        );
    }

    /**
     * Created lazily on the first database lookup in queryHighService and reused afterwards.
     */
    private DeviceDao deviceStore;

    @Override
    public void queryHighService() {
        final Device device = mView.getApp().getCurrentDevice();

        // A non-empty IMEI already on the in-memory device skips both the database and the
        // network.
        if (!TextUtils.isEmpty(device.imei)) {
            mView.setDeviceId(device.imei);
        } else {
            if (deviceStore == null) {
                deviceStore = new DeviceDao();
            }

            registerSubscription("getDeviceImei",
                    Observable.just(device)
                            .map(new Func1<Device, String>() {
                                @Override
                                public String call(Device device) {
                                    // An exception thrown here is delivered to onError below,
                                    // which falls back to the server just as an empty stored IMEI
                                    // does.
                                    return deviceStore.findOneByDid(device.did).imei;
                                }
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new BaseSubscriber<String>() {
                                @Override
                                public void onNext(String sn) {
                                    super.onNext(sn);

                                    if (TextUtils.isEmpty(sn)) {
                                        loadImeiFromServer();
                                    } else {
                                        mView.setDeviceId(sn);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    loadImeiFromServer();
                                }
                            })
            );
        }

    }

    private void loadImeiFromServer() {
        // The loading message opened here is closed in both onNext and onError, so each outcome
        // hides it.
        mView.showLoadingMsg();
        final Device device = mView.getApp().getCurrentDevice();
        registerSubscription("findDeviceImei",
                ApiClient.getDeviceImei(device.did, device.didId).map(new Func1<DeviceImeiResponse, String>() {
                    @Override
                    public String call(DeviceImeiResponse response) {

                        String sn = "";

                        // A null response or any status other than 1 yields an empty string, which
                        // the view then receives as the id. Only a successful reply writes the
                        // IMEI back to the in-memory device and the database, which lets the next
                        // queryHighService skip the lookups.
                        if (response != null && response.status == 1) {
                            sn = response.imei;
                            device.imei = sn;

                            new DeviceDao().save(device);
                        }

                        return sn;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<String>() {
                            @Override
                            public void onNext(String sn) {
                                super.onNext(sn);
                                mView.closeLoadingMsg();
                                mView.setDeviceId(sn);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                mView.closeLoadingMsg();
                                // On failure the view still gets a value, an empty id, so it is
                                // never left waiting.
                                mView.setDeviceId("");
                            }
                        })
        );
    }
}
