/*
 * Fetches one page of the cloud album for the app's current device and hands it to CloudAlbumView
 * on the main thread.
 */
package com.lanlerio.aqsh.ui.fun.cloudAlbum;

import com.lanlerio.aqsh.data.subscriber.NetworkSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.CloudAlbumResponse;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CloudAlbumPresenter extends BaseAction<CloudAlbumView> {
    public CloudAlbumPresenter(CloudAlbumView view) {
        super(view);
    }

    public void  loadAlbum(final Integer lastId) {

        // The request runs on an io thread and its result is observed on the main thread, so
        // onDataLoaded may touch views; lastId is passed back unchanged so the view knows whether
        // to replace or append.
        registerSubscription("findCloudAlbum", ApiClient.getCloudAlbum(lastId, mView.getApp().getCurrentDevice().did)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetworkSubscriber<CloudAlbumResponse>(mView) {
                    @Override
                    public void onNext(CloudAlbumResponse response) {
                        super.onNext(response);
                        // Anything but status 1 with data, like an error below, reaches the view
                        // as null, which it shows as an empty page.
                        if (response.status == 1 && response.data != null) {
                            mView.onDataLoaded(lastId,  response.data);
                        } else {
                            mView.onDataLoaded(lastId, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.onDataLoaded(lastId,  null);
                    }
                }));
    }

}
