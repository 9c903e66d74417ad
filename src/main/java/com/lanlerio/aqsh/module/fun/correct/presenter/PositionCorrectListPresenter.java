/*
 * Loads the list of position-correction entries for a device and hands it to the list view.
 * showCorrectError reads the local store for the current user and, if nothing is stored, creates
 * and saves two default entries. onCorrectDeleted pulls the entries from the server, saves them
 * locally and then shows whatever the local store holds. Both methods do their work on the io
 * scheduler and deliver the result to the view on the main thread.
 */
package com.lanlerio.aqsh.module.fun.correct.presenter;

import app.api.ApiClient;

import com.lanlerio.aqsh.data.dao.CorrectEntryDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.entity.CorrectEntry;
import com.lanlerio.aqsh.device.rules.DeviceModelRules;
import com.lanlerio.aqsh.correct.view.CorrectDeleteView;
import com.lanlerio.aqsh.correct.view.CorrectListView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.PositionCorrectResponse;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PositionCorrectListPresenter extends BaseAction<CorrectListView> implements CorrectDeleteView{

    private CorrectEntryDao correctManager;

    public PositionCorrectListPresenter(CorrectListView view) {
        super(view);
        if(correctManager == null){
            correctManager = new CorrectEntryDao();
        }
    }

    @Override
    public void showCorrectError(String errorMsg) {
        // errorMsg is used as the device id, both for the lookup and for the default entries. A
        // null result from the store is treated as an empty list.
        registerSubscription("findAllCorrect", Observable.just(mView.getApp().getCurrentUser().getUserId()).map(new Func1<Long, List<CorrectEntry>>() {
            @Override
            public List<CorrectEntry> call(Long userId) {
                List<CorrectEntry> correctEntries = correctManager.findByUserAndDid(userId, errorMsg);
                if(correctEntries == null){
                    correctEntries = new ArrayList<>();
                }
                // With nothing stored, two defaults are created: num 1 titled home, and num 2
                // titled school or park. It is school with type 1 when the device model does not
                // enable the old UI, and park with type 2 when it does. Both entries get the same
                // type and are saved before being returned.
                if(correctEntries.isEmpty()){
                    int type;
                    String title;
                    if(! DeviceModelRules.isOldUiEnabled(mView.getApp().getDeviceByDid(errorMsg).model)){
                        type = 1;
                        title = mView.getText(R.string.correct_type_school).toString();
                    }else {
                        type = 2;
                        title = mView.getText(R.string.correct_type_park).toString();
                    }
                    CorrectEntry homeEntry = CorrectEntry.getEntry(1, mView.getText(R.string.correct_type_home).toString(), userId, errorMsg, type);
                    CorrectEntry workEntry = CorrectEntry.getEntry(2, title, userId, errorMsg, type);
                    correctEntries.add(homeEntry);
                    correctEntries.add(workEntry);
                    correctManager.saveAll2(correctEntries);
                }
                return correctEntries;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<CorrectEntry>>() {
            @Override
            public void onNext(List<CorrectEntry> correctEntries) {
                super.onNext(correctEntries);
                mView.showCorrectList(correctEntries);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }));
    }

    @Override
    public void onCorrectDeleted(final String did, String token, final long userId) {
        registerSubscription("findPositionCorrectInfo", ApiClient.getPositionCorrect(did, token).map(new Func1<PositionCorrectResponse, List<CorrectEntry>>() {
            @Override
            public List<CorrectEntry> call(PositionCorrectResponse positionCorrectResponse) {
                // Only status 1 writes server data, with each entry stamped with the given user
                // and device. The list is then reread from the store in every case, so another
                // status still shows the local entries.
                if(positionCorrectResponse.status == 1){
                    List<CorrectEntry> data = new ArrayList<>();
                    for (CorrectEntry entry : positionCorrectResponse.data) {
                        entry.userId = userId;
                        entry.did = did;
                        data.add(entry);
                    }
                    correctManager.saveAll2(data);
                }
                return correctManager.findByUserAndDid(userId, did);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<List<CorrectEntry>>() {
            @Override
            public void onNext(List<CorrectEntry> correctEntries) {
                super.onNext(correctEntries);
                mView.showCorrectList(correctEntries);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed request or read passes null to the view.
                mView.showCorrectList(null);
            }
        }));
    }
}
