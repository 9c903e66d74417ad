/*
 * Talks to the server for the face lock screen. On creation it runs two queries, one for whether
 * face lock is on and one for the latest request, and pushes each result to the view on the main
 * thread. setFaceLockState sends a new open state and, on success, mirrors it into the view. Both
 * paths run the network call on the io scheduler and close any loading dialog they opened before
 * updating the view.
 */
package com.lanlerio.aqsh.ui.fun.facelock;

import com.lanlerio.aqsh.data.entity.FaceLockEntry;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.FindFaceLockResponse;

import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.rx.action.ErrorHandlerAction;
import app.api.ApiClient;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FaceLockPresenter extends BaseAction<FaceLockView> {
    /**
     * Request type for reading and for changing the open state; only this type shows a loading
     * dialog.
     */
    public static final int REQ_FACE_LOCK_OPEN = 2;
    /**
     * Request type for loading the latest lock request.
     */
    public static final int REQ_FACE_LOCK_REQUEST = 1;

    public FaceLockPresenter(FaceLockView view) {
        super(view);
    }

    private void loadFaceLockStatus(final int type) {
        String did = null,
                watch_id = null;
        // The device id goes into the did argument for the state query and into watch_id for the
        // request query; the other argument stays null.
        if (type == REQ_FACE_LOCK_OPEN) {
            did = mView.getApp().getCurrentDevice().did;
            mView.showLoadingDialog();
        } else {
            watch_id = mView.getApp().getCurrentDevice().did;
        }
        // Appending the type keeps the keys distinct, so the two queries started together in
        // onCreate are registered separately.
        registerSubscription("findFaceLockStatus" + type,
                ApiClient.getFaceLock(type, did, watch_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractResponseAction<FindFaceLockResponse>() {
                            @Override
                            public void accept(FindFaceLockResponse response) {
                                // Only the state query opened the loading dialog, so only it
                                // closes one.
                                if (type == REQ_FACE_LOCK_OPEN) {
                                    mView.closeDialog();
                                }
                                if (response.status == 1) {
                                    if (type == REQ_FACE_LOCK_OPEN) {
                                        mView.setFaceLockOpen(response.use_open == 1 ? true : false);
                                    } else {
                                        List<FaceLockEntry> datas = response.data;
                                        // A null or empty list leaves the request area untouched;
                                        // when there are entries, only the first is shown.
                                        if (datas != null && datas.size() > 0) {
                                            mView.showFaceLockEntry(response.data.get(0));
                                        }

                                    }
                                } else if (type == REQ_FACE_LOCK_OPEN) {
                                    // A failed state query reports the lock as closed, which also
                                    // re-enables the toggle row in the activity.
                                    mView.setFaceLockOpen(false);
                                }
                            }
                        }, new EmptyErrorAction() {
                            @Override
                            public void call(Throwable throwable) {
                                super.call(throwable);
                                // The same fallback applies on a network error; the request query
                                // has nothing to undo.
                                if (type == REQ_FACE_LOCK_OPEN) {
                                    mView.closeDialog();
                                    mView.setFaceLockOpen(false);
                                }
                            }
                        })
        );
    }

    /**
     * action is 1 to turn face lock on and 0 to turn it off. It is sent as the auth_type string,
     * so 1 becomes "1", and fl_id is sent as null.
     */
    public void setFaceLockState(int type, final int action) {
        mView.showLoadingDialog();
        String watch_id = mView.getApp().getCurrentDevice().did;
        String auth_type = String.valueOf(action);
        String fl_id = null;
        registerSubscription(
                "setFaceLock" + type,
                ApiClient.updateStatus(type, watch_id, auth_type, fl_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers
                                .mainThread())
                        .subscribe(new AbstractResponseAction<BaseResponse>() {
                            @Override
                            public void accept(BaseResponse response) {
                                mView.closeDialog();
                                if (response.status == 1) {
                                    // On success the view shows the requested state directly
                                    // rather than re-reading it from the server.
                                    mView.setFaceLockOpen(action == 1 ? true : false);
                                } else {
                                    mView.showShortToast(R.string.send_failed);
                                }

                            }
                        }, new ErrorHandlerAction(mView))
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadFaceLockStatus(FaceLockPresenter.REQ_FACE_LOCK_OPEN);//查询人脸识别是否开启
        loadFaceLockStatus(FaceLockPresenter.REQ_FACE_LOCK_REQUEST);//查询未处理的申请
    }
}
