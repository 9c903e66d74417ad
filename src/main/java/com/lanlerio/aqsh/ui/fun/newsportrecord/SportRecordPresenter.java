/*
 * Loads sport records for the current device between st and et, for either all types or one type,
 * then sorts them newest first and shows them. Unlike NewSportPresenter, nothing is fetched at
 * construction, so loadSportRecords must be called explicitly. Both request variants share the key
 * "getSportRecordData" and close the dialog on every result path.
 */
package com.lanlerio.aqsh.ui.fun.newsportrecord;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.NewSportDataResponse;

import java.util.Collections;
import java.util.Comparator;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SportRecordPresenter extends BaseAction<SportRecordView> {

    public SportRecordPresenter(SportRecordView view) {
        // No request is made here; data arrives only through loadSportRecords.
        super(view);
    }

    /**
     * Closes the dialog, then shows data only when status is 1 and data is non-null. It sorts by
     * descending date string in place, as handleFilteredRecords does.
     */
    private void handleAllRecords(NewSportDataResponse response) {
        mView.closeDialog();
        if (response.status == 1) {//查询成功
            if (response.data != null) {
                //按时间排序
                Collections.sort(response.data.list, new Comparator<NewSportDataResponse.DataEntity.ListEntity>() {
                    public int compare(NewSportDataResponse.DataEntity.ListEntity lhs, NewSportDataResponse.DataEntity.ListEntity rhs) {
                        return rhs.date.compareTo(lhs.date);
                    }
                });
                mView.showData(response.data);
            }
        }
    }

    private void handleAllRecordsError(Throwable e) {
        mView.closeDialog();
    }

    /**
     * Handles the response exactly like handleAllRecords; the two paths differ only in the request
     * that produced them.
     */
    private void handleFilteredRecords(NewSportDataResponse response) {
        mView.closeDialog();
        if (response.status == 1) {//查询成功
            if (response.data != null) {
                //按时间排序
                Collections.sort(response.data.list, new Comparator<NewSportDataResponse.DataEntity.ListEntity>() {
                    public int compare(NewSportDataResponse.DataEntity.ListEntity lhs, NewSportDataResponse.DataEntity.ListEntity rhs) {
                        return rhs.date.compareTo(lhs.date);
                    }
                });
                mView.showData(response.data);
            }
        }
    }

    /**
     * A failure only dismisses the dialog and leaves the view's existing list in place.
     */
    private void handleFilteredRecordsError(Throwable e) {
        mView.closeDialog();
    }

    public void loadSportRecords(String sportType, String st, String et) {
        // The dialog opens before the request, and both the success and error handlers close it.
        mView.showLoadingDialog();
        final Device device = mView.getApp().getCurrentDevice();
        // sportType must be non-null, since equals is called on it. "-1" selects the request with
        // "3" and a null type; any other value, such as "2", is passed through with "2".
        if (sportType.equals("-1")) {
            registerSubscription("getSportRecordData", ApiClient.getNewSportData(device.did, device.didId, "3", null, st, et)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sportDataResponse -> handleAllRecords(sportDataResponse), e -> handleAllRecordsError(e))
            );

        } else {
            // Passes the caller's sportType together with the same st and et range.
            registerSubscription("getSportRecordData", ApiClient.getNewSportData(device.did, device.didId, "2", sportType, st, et)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(sportDataResponse -> handleFilteredRecords(sportDataResponse), e -> handleFilteredRecordsError(e))
            );

        }
    }
}
