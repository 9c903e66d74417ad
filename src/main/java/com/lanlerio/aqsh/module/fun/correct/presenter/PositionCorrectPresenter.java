/*
 * Adds, loads and updates single position-correction entries for a device. Add and update post to
 * the server and, only on status 1, copy the entry into the local store through saveCorrectLocally
 * and ask the view to refresh its list. Status 0 shows a busy-server toast, and any other status
 * shows a failure toast. deleteCorrectEntry only reads one stored entry and shows it. Each server
 * call opens the loading dialog first and closes it in both onNext and onError.
 */
package com.lanlerio.aqsh.module.fun.correct.presenter;

import app.api.ApiClient;

import com.lanlerio.aqsh.data.dao.CorrectEntryDao;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.data.entity.CorrectEntry;
import com.lanlerio.aqsh.correct.view.CorrectAddView;
import com.lanlerio.aqsh.correct.view.CorrectDetailView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.util.DateUtils2;

import java.util.Date;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 校正业务类
 */
public class PositionCorrectPresenter extends BaseAction<CorrectDetailView> implements CorrectAddView {
    /**
     * Local store that saveCorrectLocally writes and deleteCorrectEntry reads.
     */
    private CorrectEntryDao correctManager;

    public PositionCorrectPresenter(CorrectDetailView view) {
        super(view);
        if(correctManager == null){
            correctManager = new CorrectEntryDao();
        }
    }

    /**
     * 数据库更新 校正记录
     */
    private void saveCorrectLocally(String did, int corrId, int type, double lat, double lng, String address, int resourceStatus) {
        // Builds the entry from the arguments plus the current user's id. saveOrUpdate in the
        // store decides whether this inserts a new entry or replaces one.
        CorrectEntry correctEntry = new CorrectEntry();
        correctEntry.did = did;
        correctEntry.num = corrId;
        correctEntry.type = type;
        correctEntry.lat_correct = lat;
        correctEntry.lng_correct = lng;
        correctEntry.name = address;
        correctEntry.status = resourceStatus;
        correctEntry.userId = mView.getApp().getCurrentUser().getUserId();
        correctManager.saveOrUpdate(correctEntry);
    }

    /**
     * 添加校正记录
     * @param did       设备ID
     * @param token     设备Token
     * @param corrId    校正编号
     * @param type      校正类型
     * @param lat       校正纬度
     * @param lng       校正经度
     * @param address   校正地址
     * @param time      时间
     */
    @Override
    public void addCorrectEntry(final String did, String token, final int corrId, final int type, final double lat, final double lng, final String address, Date time) {
        mView.showLoadingDialog();
        // The Date is formatted as yyyy-MM-dd HH:mm:ss text before it is sent, and the response
        // passes through the map unchanged.
        registerSubscription("addPositionCorrectInfo", ApiClient.postLocationData(did, token, type, corrId, lat, lng, address, DateUtils2.formatDatePattern("yyyy-MM-dd HH:mm:ss", time)).map(new Func1<BaseResponse, BaseResponse>() {
            @Override
            public BaseResponse call(BaseResponse baseResponse) {
                return baseResponse;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                mView.closeDialog();
                // Status 1 stores the entry with local status 1, shows the success toast and asks
                // the view to reload its list.
                if(baseResponse.status == 1){
                    saveCorrectLocally(did, corrId, type, lat, lng, address, 1);
                    mView.showShortToast(R.string.correct_success);
                    mView.refreshCorrectList();
                }else if(baseResponse.status == 0){
                    mView.showShortToast(R.string.busy_server);
                }else {
                    mView.showShortToast(R.string.correct_correct_fail);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.closeDialog();
                // Any error in the chain shows the no-connection toast after the dialog closes.
                mView.showShortToast(R.string.no_net_connected);
            }
        }));
    }

    @Override
    public void deleteCorrectEntry(final int corrId, final String did, final long userId) {
        registerSubscription("findCorrectInfo", Observable.just(did).map(new Func1<String, CorrectEntry>() {
            @Override
            public CorrectEntry call(String s) {
                // Reads one entry by user, device and corrId on the io scheduler. The view gets
                // that entry, or null if the read fails.
                return correctManager.findByNum(userId, did, corrId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<CorrectEntry>() {
            @Override
            public void onNext(CorrectEntry correctEntry) {
                super.onNext(correctEntry);
                mView.showCorrectEntry(correctEntry);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.showCorrectEntry(null);
            }
        }));
    }

    @Override
    public void updateCorrectEntry(final String did, String token, final int corrId, final int type, final double lat, final double lng, final String address, final int uploadStatus){
        mView.showLoadingDialog();
        // uploadStatus is sent to the server and, on success, stored as the entry's local status.
        // The toasts treat 1 as a change and any other value as a clear.
        registerSubscription("upPositionCorrectInfo", ApiClient.sendLocationReport(did, token, type, corrId, lat, lng, address, uploadStatus).map(new Func1<BaseResponse, BaseResponse>() {
            @Override
            public BaseResponse call(BaseResponse baseResponse) {
                return baseResponse;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                mView.closeDialog();
                if(baseResponse.status == 1){
                    saveCorrectLocally(did, corrId, type, lat, lng, address, uploadStatus);
                    if(uploadStatus == 1){
                        mView.showShortToast(R.string.correct_change_success);
                    }else {
                        mView.showShortToast(R.string.correct_clear_success);
                    }
                    mView.refreshCorrectList();
                }else if(baseResponse.status == 0){
                    mView.showShortToast(R.string.busy_server);
                }else {
                    if(uploadStatus == 1){
                        mView.showShortToast(R.string.correct_change_fail);
                    }else {
                        mView.showShortToast(R.string.correct_clear_fail);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mView.closeDialog();
                mView.showShortToast(R.string.no_net_connected);
            }
        }));
    }
}
