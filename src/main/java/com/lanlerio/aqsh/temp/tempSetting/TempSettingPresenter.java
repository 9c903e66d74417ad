/*
 * Backs the settings screen with two jobs: storing the chosen unit in the local temperature table
 * and fetching the device's auto-measure settings from the server. The unit is saved per user and
 * device as one row with flag 2, inserted the first time and updated afterwards, on an I/O thread,
 * with a toast on success. The settings request posts the device id, language and a timestamp.
 * Every outcome, whether non-1 status, error or failure, ends in showSettings, with 0 and 0 when
 * nothing usable came back.
 */
package com.lanlerio.aqsh.temp.tempSetting;

import com.lanlerio.aqsh.advertise.TempEntryDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.TempEntry;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BodyTempSetInfoResponse;
import com.lanlerio.util.log.LogHelper;

import app.api.ApiClient;
import app.request.ApiRequest;
import app.net.callback.JsonResponseCallback;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TempSettingPresenter extends BaseRefreshAction<TempSettingView> implements TempSettingAction {

    private TempEntryDao tempDao;

    TempSettingPresenter(TempSettingView view) {
        super(view);
        tempDao = new TempEntryDao();
    }

    private void onFetchSettingsError(int code, String msg) {
        LogHelper.info("JaneRoe findBodyTempSetInfo code=" + code + "msg=" + msg);
        mView.showSettings(0, 0);
    }

    private void onFetchSettingsFailure(String msg) {
        LogHelper.info("JaneRoe findBodyTempSetInfo msg=" + msg);
        mView.showSettings(0, 0);
    }

    private String saveTempUnitLocal(long userId, String did, int tempFormat, Integer temp) {
        // A new unit row is inserted only when the count is 0; otherwise the existing one is
        // updated. The returned empty string just gives the chain a value so onNext can show the
        // toast.
        if (tempDao.countByUser(userId, did) == 0) {
            TempEntry entry = new TempEntry();
            entry.did = did;
            entry.userId = userId;
            entry.tempFormat = tempFormat;
            entry.flag = 2;
            tempDao.save(entry);
        } else {
            tempDao.updateFormat(tempFormat, userId, did);
        }
        return "";
    }

    @Override
    public void saveTempUnit(int tempUnit) {
        // User and device ids are read here on the calling thread, before the work moves to the
        // I/O scheduler.
        long userId = mView.getApp().getCurrentUser().userId;
        String did = mView.getApp().getCurrentDevice().did;
        registerSubscription("saveTempFormatChange",
                Observable.just(tempUnit)
                .map(integer -> saveTempUnitLocal(userId, did, tempUnit, integer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<String>() {

                    @Override
                    public void onNext(String s) {
                        super.onNext(s);
                        mView.showShortToast(R.string.temp_new_temp_unit_modify);
                    }
                }));

    }

    @Override
    public void fetchSettings() {
        Device device = mView.getApp().getCurrentDevice();

        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("did", device.did);
        hashMap.put("language", ApiClient.getLanguage());
        // The request time in milliseconds is sent under the timestamppp key.
        hashMap.put("timestamppp", String.valueOf(System.currentTimeMillis()));

        ApiRequest.newBuilder()
                .setParams(hashMap)
                .setApiName("findBodytempSetInfo")
                .setSuccessCallback(new JsonResponseCallback<BodyTempSetInfoResponse>() {
                    @Override
                    protected void handleData(BodyTempSetInfoResponse response) {
                        // Only status 1 carries usable open and hours values.
                        if (response.status == 1) {
                            mView.showSettings(response.open, response.hours);
                        } else {
                            mView.showSettings(0, 0);
                        }
                    }
                })
                .setErrorCallback((status, msg) -> onFetchSettingsError(status, msg))
                .setFailureCallback(msg -> onFetchSettingsFailure(msg))
                .build()
                .postBySign();
    }
}
