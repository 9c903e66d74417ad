package com.lanlerio.aqsh.ui.fun.jxsh.action;

import com.lanlerio.aqsh.data.dao.JxshEntryDao;
import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SetWifiPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.SetWifiView;
import com.lanlerio.aqsh.ui.fun.jxsh.service.JxshService;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import app.api.ApiClient;

/**
 * Presenter for the entry list screen that loads entries and deletes single entries. loadWifiList
 * fetches remote entries and merges stored icon positions into them, while refreshWifiList reads
 * local entries only. Both hand the result to showWifiList, or null on error. deleteWifi asks the
 * server to remove the entry identified by its did and num, and it removes the matching local row
 * only after the server confirms.
 */
public class JxshListPresenter extends BaseRefreshAction<SetWifiView> implements SetWifiPresenter {

    private JxshEntryDao dao;

    public JxshListPresenter(SetWifiView view) {
        super(view);
        if(dao == null)
            dao = new JxshEntryDao();
    }

    @Override
    public void loadWifiList(Device device) {
        registerSubscription("findSetWifiInfo",
                JxshService.fetchEntries(device)
                .map(JxshService.mergeIconPositions(device))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<JxshEntry>>() {
                    @Override
                    public void onNext(List<JxshEntry> jxshEntries) {
                        super.onNext(jxshEntries);
                        mView.showWifiList(jxshEntries);
                    }

                    // On failure the view receives null instead of a list, so showWifiList must
                    // handle null.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showWifiList(null);
                    }
                }));
    }

    @Override
    public void refreshWifiList(Device device) {
        registerSubscription("loadSetWifiInfo",
                JxshService.fetchLocalEntries(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<List<JxshEntry>>() {
                    @Override
                    public void onNext(List<JxshEntry> jxshEntries) {
                        super.onNext(jxshEntries);
                        mView.showWifiList(jxshEntries);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showWifiList(null);
                    }
                }));
    }

    @Override
    public void deleteWifi(final JxshEntry entry) {
        mView.showLoadingDialog(R.string.education_deleteing);
        registerSubscription("delJxshInfo",
                ApiClient.postStringInt(entry.did, entry.num)
                .map(new Func1<BaseResponse, Boolean>() {
                    @Override
                    public Boolean call(BaseResponse baseResponse) {
                        return baseResponse.status == 1;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        super.onNext(success);
                        // The local row is deleted only after the server confirms, so a rejected
                        // request leaves it in place. showWifi then receives the removed entry.
                        if(success){
                            mView.showShortToast(R.string.delete_success);
                            dao.deleteByDidUserAndNum(entry);
                            mView.showWifi(entry);
                        }else
                            mView.showShortToast(R.string.device_off_online);
                    }

                    // A thrown error and a non-1 status both end in the same device-offline
                    // message.
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showShortToast(R.string.device_off_online);
                    }
                }));
    }
}
