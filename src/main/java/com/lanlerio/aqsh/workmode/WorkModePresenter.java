/*
 * Presenter behind the work mode screen. sendWorkMode sends the interval command to the current
 * device, and for most models it then records the new interval on the server. On a status of 1 it
 * writes the interval into the passed setting, the local database row and the home cache, and it
 * delivers the response to the view on the main thread. NT-family models stop after the command
 * and report its code through an error toast instead. loadSetting reads the setting from the home
 * cache and fetches it only when the cache has none or its settingId is 0.
 */
package com.lanlerio.aqsh.workmode;

import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.exception.ErrorCodeException;
import com.lanlerio.aqsh.data.dao.SettingDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.Setting;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.data.subscriber.ResponseCodeChecker;
import com.lanlerio.aqsh.main.home.HomeDataCache;
import com.lanlerio.aqsh.ui.setting.presenter.SettingPresenter;
import com.lanlerio.aqsh.utils.request.SettingRequests;
import com.lanlerio.securitysdk.response.BaseCmdResponse;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.log.LogHelper;

import lib.common.stats.Analytics;
import app.api.ApiClient;
import app.command.CommandUrls;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WorkModePresenter extends SettingPresenter<WorkModeView> implements WorkModeAction {

    public WorkModePresenter(WorkModeView view) {
        super(view);
    }

    @Override
    public void sendWorkMode(final Device device, final Setting setting, final int upinterval) {

        Analytics.track(mView.getContext());
        // The command's did and model come from the app's current device; the device argument is
        // used only for the database row and the cache key.
        registerSubscription("workmode",
                ApiClient.sendBaseCommand(
                        CommandUrls.buildCommandD1(mView.getApp().getCurrentDevice().did, upinterval, mView.getApp().getCurrentDevice().model))
                        .map(new ResponseCodeChecker<BaseCmdResponse>())

                        .flatMap(new Func1<BaseCmdResponse, Observable<BaseResponse>>() {
                            @Override
                            public Observable<BaseResponse> call(BaseCmdResponse baseCmdResponse) {

                                // For NT-family models this step always throws, carrying the
                                // command's response code, so the record update and database
                                // writes are skipped and onError shows that code.
                                if (DeviceModelRules
                                        .isNtFamily(mView.getApp().getCurrentDevice().model)) {
                                    throw new ErrorCodeException(
                                            baseCmdResponse.code);
                                }

                                // Without a loaded setting, the record id sent is "-1"; otherwise
                                // it is the setting's settingId, so 42 becomes "42".
                                String recordId = "-1";
                                if (setting != null) {
                                    recordId = String.valueOf(setting.settingId);
                                }
                                return ApiClient
                                        .updateDeviceRecordInfo(recordId, mView
                                                        .getApp().getCurrentDevice().didId,
                                                mView.getApp().getCurrentDevice().did, upinterval);
                            }
                        })

                        /**
                         * 更新数据库信息
                         */
                        .map(new Func1<BaseResponse, BaseResponse>() {
                            @Override
                            public BaseResponse call(BaseResponse baseResponse) {


                                // Only status 1 triggers local updates; any other status still
                                // passes on to onNext and is shown as a message.
                                if (baseResponse.status == 1) {

                                    if (setting != null) {
                                        // Mutates the same object the activity holds, so its
                                        // setting field reflects the new interval.
                                        setting.upinterval = upinterval;
                                    }


                                    // Runs on the io thread selected by subscribeOn, so the
                                    // database reads and writes here stay off the main thread.
                                    SettingDao settingDao = new SettingDao();

                                    // The stored row for device.did takes priority over the passed
                                    // setting; the passed one is saved only when no row exists.
                                    Setting localDb = settingDao.findSetting(device.did);

                                    if (localDb != null) {
                                        localDb.upinterval = upinterval;
                                        LogHelper.info(
                                                "更新设置信息 upinterval：" + localDb.upinterval + ",settingId:" +
                                                        localDb
                                                                .settingId + ",did:" + localDb.did);
                                        settingDao.save(localDb);
                                    } else if (setting != null) {
                                        LogHelper.info(
                                                "保存设置信息 upinterval：" + setting.upinterval + ",settingId:" +
                                                        setting
                                                                .settingId + ",did:" + setting.did);
                                        settingDao.save(setting);
                                    }

                                    // The cache gets the passed setting (or the stored row when none
                                    // was passed) with the new interval, so loadSetting can reuse it
                                    // unless its settingId is 0.
                                    Setting cached = setting != null ? setting : localDb;
                                    if (cached != null) {
                                        HomeDataCache.getInstance().putSetting(device.did, cached);
                                    }
                                }

                                return baseResponse;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetworkSubscriber<BaseResponse>(mView) {

                            @Override
                            public void onNext(BaseResponse json) {
                                // Runs the NetworkSubscriber handling first, then shows the
                                // response message; NT-family models never reach this because
                                // their chain always errors.
                                super.onNext(json);
                                mView.showResult(json);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Other models get NetworkSubscriber's default error handling.
                                // NT-family models get a toast with the command code, or 602 when
                                // the error is not an ErrorCodeException.
                                if (!DeviceModelRules
                                        .isNtFamily(mView.getApp().getCurrentDevice().model)) {
                                    super.onError(e);
                                } else {
                                    LogHelper.info("is nb mode");
                                    if (e instanceof ErrorCodeException) {
                                        showNBResponseToast(
                                                ((ErrorCodeException) e).code);
                                    } else {
                                        showNBResponseToast(602);
                                    }
                                }
                            }
                        })

        );
    }

    @Override
    public void loadSetting() {
        // did is captured once, so the cache write in onNext uses the device that was current when
        // loading began.
        final String did = mView.getApp().getCurrentDevice().did;
        Setting dbSetting = HomeDataCache.getInstance().getSetting(did);

        // A cached setting whose settingId is 0 counts as absent and is fetched again.
        if (dbSetting == null || dbSetting.settingId == 0) {
            // load
            mView.showLoadingDialog("");
            registerSubscription("findSettingInfo",
                    SettingRequests.findSettingAndCache(mView.getApp().getCurrentDevice())

                            .subscribe(new BaseSubscriber<Setting>() {

                                @Override
                                public void onNext(Setting json) {
                                    super.onNext(json);
                                    mView.closeDialog();

                                    // A null result only closes the dialog; showSetting is not
                                    // called, so the screen's selection stays as it was.
                                    if (json != null) {
                                        HomeDataCache.getInstance().putSetting(did, json);
                                        mView.showSetting(json);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    super.onError(throwable);
                                    // Closes the dialog after the base handling; the view gets no
                                    // setting and keeps its current selection.
                                    mView.closeDialog();
                                }
                            })
            );
        } else {
            // Cache hit: the setting is shown synchronously, with no dialog and no network
            // request.
            mView.showSetting(dbSetting);
        }
    }
}
