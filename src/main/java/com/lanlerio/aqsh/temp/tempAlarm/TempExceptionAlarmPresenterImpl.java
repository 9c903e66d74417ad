/*
 * Loads and saves a device's temperature alarm settings, combining a local store (the dao) with
 * server calls through ApiClient. A load first reads the local entry on an IO thread and shows it.
 * It then requests the server copy, which is saved locally when valid and shown again. A save
 * uploads the entry and stores it locally only when the server reports status 1. Each chain runs
 * off the main thread, delivers on the main thread, and sends errors to ErrorHandlerAction.
 */
package com.lanlerio.aqsh.temp.tempAlarm;

import com.lanlerio.aqsh.data.dao.BTExceptionAlarmDao;
import com.lanlerio.aqsh.data.entity.BTExceptionAlarmEntry;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BTExceptionAlarmResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import app.api.ApiClient;
import app.rx.action.ErrorHandlerAction;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class TempExceptionAlarmPresenterImpl extends BaseAction<TempExceptionAlarmView>
        implements TempExceptionAlarmPresenter {

    private BTExceptionAlarmDao dao;

    /**
     * The dao is created here, before any load or save can use it.
     */
    TempExceptionAlarmPresenterImpl(TempExceptionAlarmView view) {
        super(view);
        if (dao == null) {
            dao = new BTExceptionAlarmDao();
        }

    }

    /**
     * The server call runs on an IO thread; its parsed entry is handed to the view on the main
     * thread.
     */
    private void loadAlarmInfo(String did) {
        registerSubscription("findBodyTempWarnSetInfo", ApiClient.getExceptionAlarm(did)
                .map(response -> parseAlarmResponse(did, response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::deliverAlarmInfo, new ErrorHandlerAction(mView)));
    }

    private BTExceptionAlarmEntry parseAlarmResponse(String did, BTExceptionAlarmResponse response) {
        BTExceptionAlarmEntry entry = null;
        // A valid reply has status 1 and a non-empty data list; only its first entry is used,
        // tagged with the requested did, and stored locally.
        if (response.status == 1 && response.data != null && !response.data.isEmpty()) {
            entry = response.data.get(0);
            entry.did = did;
            dao.save(entry);
        }

        // When the reply has no usable data a fresh entry carrying only the did is returned
        // instead, so the view always receives an entry; it is not saved.
        if (entry == null) {
            entry = new BTExceptionAlarmEntry();
            entry.did = did;
        }

        return entry;
    }

    private void deliverAlarmInfo(BTExceptionAlarmEntry entry) {
        mView.showAlarmInfo(entry);
    }


    /**
     * 先加载本地的体温异常报警信息，再从服务器获取
     */
    @Override
    public void loadExceptionInfo(String did) {
        registerSubscription("loadTempExceptionInfo", Observable.just(did)
                .map(id -> {
                    // The local lookup runs on the IO thread selected by subscribeOn.
                    BTExceptionAlarmEntry entry = dao.findOneByDid(id);
                    if (entry == null) {
                        entry = new BTExceptionAlarmEntry();
                        entry.did = did;
                    }

                    return entry;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BTExceptionAlarmEntry entry) -> {
                    mView.showAlarmInfo(entry);
                    loadAlarmInfo(did);
                }, new ErrorHandlerAction(mView)));
    }


    @Override
    public void saveAlarmInfo(BTExceptionAlarmEntry entry) {
        mView.showLoadingDialog();
        registerSubscription("updateAlarmInfo", ApiClient.uploadExceptionAlarm(entry)
                .map((BaseResponse response) -> {
                    // The entry is saved locally only on status 1, and the boolean tells the
                    // main-thread step which toast to show.
                    if (response.status == 1) {
                        dao.save(entry);
                        return true;
                    }
                    return false;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Boolean success) -> {
                    // On success the screen is closed; any other status leaves it open with a
                    // toast.
                    if (success) {
                        mView.showShortToast(R.string.commit_success);
                        mView.finish();
                    }else {
                        mView.showShortToast(R.string.device_out_of_line);
                    }
                }, new ErrorHandlerAction(mView)));
    }
}
