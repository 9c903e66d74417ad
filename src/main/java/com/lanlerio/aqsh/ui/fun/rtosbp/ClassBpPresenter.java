/*
 * Loads one class's list page by page, keeping the page number between calls. A refresh restarts
 * at page 1 and a load-more asks for the next page. Either way the view gets the page together
 * with the isLoadMore flag, so it can replace or append, and it gets null when the status is not 1
 * or the request fails.
 */
package com.lanlerio.aqsh.ui.fun.rtosbp;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.ui.common.core.BaseRefreshAction;
import com.lanlerio.securitysdk.response.RtosBpListByClassResponse;

import app.api.ApiClient;
import app.rx.action.DetailedResponseStatusHandler;
import app.rx.action.EmptyErrorAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClassBpPresenter extends BaseRefreshAction<ClassBpView> implements ClassBpPresenterContract {
    /**
     * Starts at 0 and is set to 1 by the first refresh; a load-more as the very first call also
     * asks for page 1.
     */
    private int pageIndex;

    public ClassBpPresenter(ClassBpView view) {
        super(view);
    }

    @Override
    public void loadClassBpList(int classId, final boolean isLoadMore) {
        // For example, a refresh gives page 1, then two load-mores ask for pages 2 and 3; the
        // index moves before the request and is not stepped back on failure.
        if (isLoadMore) {
            pageIndex++;
        } else {
            pageIndex = 1;
        }
        mView.showLoadingDialog();
        User user = mView.getApp().getCurrentUser();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("findBpMainData", ApiClient.getBpListByClass(user.getUserId(), device.did, classId, pageIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DetailedResponseStatusHandler<RtosBpListByClassResponse>(mView) {
                    @Override
                    public void accept(RtosBpListByClassResponse reponse) {
                        super.accept(reponse);
                        mView.closeDialog();
                        if (reponse.status == 1) {
                            mView.showClassBpList(reponse.data, isLoadMore);
                        } else {
                            mView.showClassBpList(null, isLoadMore);
                        }
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        mView.closeDialog();
                        mView.showClassBpList(null, isLoadMore);
                    }
                }));
    }
}
