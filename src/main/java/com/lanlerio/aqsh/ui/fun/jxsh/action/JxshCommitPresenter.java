/*
 * Presenter that sends one edited entry for the current device to the server and reports the
 * result to its view. saveEntry shows a committing dialog and runs JxshService.saveEntry on an IO
 * thread. Back on the main thread it treats response status 1 as success and any other status as
 * failure, showing a matching toast in each case.
 */
package com.lanlerio.aqsh.ui.fun.jxsh.action;

import com.lanlerio.aqsh.data.dao.JxshEntryDao;
import com.lanlerio.aqsh.data.entity.JxshEntry;
import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.EditWifiPresenter;
import com.lanlerio.aqsh.ui.fun.jxsh.contract.EditWifiView;
import com.lanlerio.aqsh.ui.fun.jxsh.service.JxshService;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class JxshCommitPresenter extends BaseAction<EditWifiView> implements EditWifiPresenter {

    private JxshEntryDao dao;

    public JxshCommitPresenter(EditWifiView view) {
        super(view);
        if(dao == null)
            dao = new JxshEntryDao();
    }

    @Override
    public void saveEntry(final JxshEntry entry) {
        mView.showLoadingDialog(R.string.committing);
        registerSubscription("updateWifiInfo", JxshService.saveEntry(mView.getApp().getCurrentDevice(), entry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<BaseResponse>(mView) {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // Status 1 is the only success value. On success, onEntrySaved receives
                        // the same entry object that was submitted, so the view can update its
                        // display without fetching again.
                        if(baseResponse.status == 1){
                            mView.showShortToast(R.string.commit_success);
                            mView.onEntrySaved(entry);
                        }else{
                            mView.showShortToast(R.string.commit_fail);
                        }
                    }
                }));
    }
}
