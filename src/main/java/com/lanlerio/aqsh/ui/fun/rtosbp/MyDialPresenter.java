/*
 * Loads the getMyBpDial list for the current user and device page by page, keeping the page number
 * in pageIndex between calls. Results arrive on the main thread and reach MyDialView with the
 * isLoadMore flag; a status other than 1 or an error delivers null instead. No loading dialog is
 * opened here, though success still calls closeDialog.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.securitysdk.response.RtosBpMyDialResponse;

import app.api.ApiClient;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.ErrorHandlerAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyDialPresenter extends BaseRefreshAction<MyDialView> implements MyDialPresenterContract {

    /**
     * Begins at 1; a refresh resets it to 1 and each load-more adds one before the request, giving
     * 1, 2, 3 across a refresh and two load-mores.
     */
    private int pageIndex = 1;

    public MyDialPresenter(MyDialView view) {
        super(view);
    }

    @Override
    public void loadMyDialList(final boolean isLoadMore) {
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("loadMyDialList", ApiClient.getMyBpDial(user.getUserId(), device.did, pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<RtosBpMyDialResponse>(mView) {
                    @Override
                    public void accept(RtosBpMyDialResponse reponse) {
                        super.accept(reponse);
                        mView.closeDialog();
                        if (reponse.status == 1) {
                            mView.showMyDialList(reponse.data, isLoadMore);
                        } else {
                            mView.showMyDialList(null, isLoadMore);
                        }
                    }
                }, new ErrorHandlerAction(mView) {
                    @Override
                    public void call(Throwable throwable) {
                        // The view is still answered with null here, so each call ends in exactly
                        // one showMyDialList.
                        super.call(throwable);
                        mView.showMyDialList(null, isLoadMore);
                    }
                }));
    }
}
