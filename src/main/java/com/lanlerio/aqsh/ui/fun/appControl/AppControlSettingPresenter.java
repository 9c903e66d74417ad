/*
 * Turns the edited slot list into the three time and open pairs the server expects, then saves
 * them for the current device. The request runs on the io scheduler and its answer is handled on
 * the main thread. There the loading dialog is closed, and the view is told to return its result
 * only on success.
 */
package com.lanlerio.aqsh.ui.fun.appControl;

import android.text.TextUtils;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.AppControlResponse;
import com.lanlerio.securitysdk.response.BaseResponse;

import java.util.List;

import app.api.ApiClient;
import app.rx.action.AbstractResponseAction;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppControlSettingPresenter extends BaseAction<AppControlSettingView> implements AppControlSettingAction {
    AppControlSettingPresenter(AppControlSettingView view) {
        super(view);
    }

    @Override
    public void saveTimeSettings(List<AppControlResponse.TimeEntity> timeList) {
        // A slot with no matching entry stays null in the request. For example, a list where only
        // index 2 has a time sends null, null, that time, its open, null, null.
        String time1 = null;
        Integer open1 = null;
        String time2 = null;
        Integer open2 = null;
        String time3 = null;
        Integer open3 = null;
        int index;
        for (AppControlResponse.TimeEntity entity : timeList) {
            // Blank entries, such as the padding rows, are skipped.
            if (TextUtils.isEmpty(entity.time)) {
                continue;
            }
            index = entity.index;
            // Indexes outside 1 to 3 are ignored, and when two entries share an index the later
            // one wins.
            if (index == 1) {
                time1 = entity.time;
                open1 = entity.open;
            } else if (index == 2) {
                time2 = entity.time;
                open2 = entity.open;
            } else if (index == 3) {
                time3 = entity.time;
                open3 = entity.open;
            }
        }
        mView.showLoadingDialog();
        Device device = mView.getApp().getCurrentDevice();
        registerSubscription("saveAppControlTime", ApiClient.modifyTimeSetting(
                device.did, device.didId, time1, open1,
                time2, open2, time3, open3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                        mView.closeDialog();

                        // On failure the page stays open with its edits, so the user can press OK
                        // again.
                        if (response.status == 1) {
                            mView.showShortToast(R.string.set_success);

                            mView.returnResult();

                        } else {
                            mView.showShortToast(R.string.set_failed);
                        }
                    }
                }, new AbstractResponseAction<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        mView.closeDialog();
                        mView.showShortToast(R.string.set_failed);
                    }
                }));
    }
}
