/*
 * Loads pages of sport records for the current device and user, and passes each page to the view.
 * The constructor asks for the first page at once. A refresh asks again from cursor 0, while
 * load-more passes the view's getLastId, so the view must keep that id current. Success and
 * failure both close the dialog and call showData with the same refresh flag. They pass null
 * whenever the status is not 1, the data is missing or the request failed.
 */
package com.lanlerio.aqsh.ui.fun.lovesport;

import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.securitysdk.response.LoveSportDataResponse;

import app.api.ApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoveSportDataPresenter extends BaseRefreshAction<LoveSportDataView> {

    public LoveSportDataPresenter(LoveSportDataView view) {
        super(view);
        loadSportPage(mView.getSportType(), true);
    }

    @Override
    public void onCreateView() {
        super.onCreateView();
    }

    private void onDataLoaded(boolean isRefresh, LoveSportDataResponse response) {
        mView.closeDialog();
        if (response.status == 1) {
            if (response.data != null) {
                mView.showData(response.data, isRefresh);
            } else {
                // 没有数据
                mView.showData(null, isRefresh);
            }
        } else {
            // 后台返回错误
            mView.showData(null, isRefresh);
        }
    }


    private void onDataFailed(boolean isRefresh, Throwable error) {
        mView.closeDialog();
        // 加载错误
        mView.showData(null, isRefresh);
    }


    /**
     * The request runs on the IO scheduler and its result is handled on the main thread, where the
     * view is updated. Refresh and load-more register under the same "getSportData" key.
     */
    public void loadSportPage(int sportType, boolean isRefresh) {
        registerSubscription("getSportData", ApiClient.getLoveSportData(mView.getApp().getCurrentDevice().did, mView.getApp().getCurrentUser().userId, sportType, isRefresh ? 0 : mView.getLastId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onDataLoaded(isRefresh, response), error -> onDataFailed(isRefresh, error)));
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        loadSportPage(mView.getSportType(), false);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadSportPage(mView.getSportType(), true);
    }
}
