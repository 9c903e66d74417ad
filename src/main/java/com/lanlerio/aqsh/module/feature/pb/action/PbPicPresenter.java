/*
 * Manages one picture record for the current device. On create it fetches the picture info and
 * shows its path. Upload sends a file and, on success, fetches again. Delete asks the server to
 * remove the path last fetched. Every request runs on an IO thread, is handled on the main thread,
 * and is registered under its own key. currentPbInfo is the state that the fetch fills and the
 * delete reads.
 */
package com.lanlerio.aqsh.module.feature.pb.action;

import app.api.ApiClient;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.PbInfoEntry;
import com.lanlerio.aqsh.sleeptimeslot.view.SleepTimeSlotView;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.dawoodwatches.R;
import com.lanlerio.securitysdk.response.BaseResponse;
import com.lanlerio.securitysdk.response.PbInfoResponse;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PbPicPresenter extends BaseAction<SleepTimeSlotView> {
    /**
     * First entry of the last successful fetch; it stays null until a fetch returns a non-empty
     * list.
     */
    private PbInfoEntry currentPbInfo;
    public PbPicPresenter(SleepTimeSlotView view) {
        super(view);
    }


    /*获取PB图片信息并显示图片路径，isSubmit为true时不提示无图片*/
    private void loadPbInfo(final boolean isSubmit){
        // isSubmit is false for the fetch on create and true for the reload after an upload.
        registerSubscription("getPbPic", ApiClient.getPbInfo(mView.getApp().getCurrentDevice().did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<PbInfoResponse>(){

                    @Override
                    public void onNext(PbInfoResponse pbInfoResponse) {
                        super.onNext(pbInfoResponse);
                        if(pbInfoResponse.status == 1){
                            // Runs on every status 1 response, even when the list is empty and no
                            // path is shown.
                            mView.showSaveSuccess();
                            List<PbInfoEntry> pbInfoEntries = pbInfoResponse.data;
                            if(pbInfoEntries != null && pbInfoEntries.size() > 0){
                                // Only the first entry is kept; for example, a list of three
                                // entries shows entry 0's path.
                                currentPbInfo = pbInfoResponse.data.get(0);
                                mView.showTimeSlot(currentPbInfo.path);
                            }
                        }else if(!isSubmit){
                            mView.showShortToast(R.string.no_pb);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go only to the base subscriber, so the user sees no toast here.
                        super.onError(e);

                    }
                }));
    }

    public void deletePbPic(){
        Device device = mView.getApp().getCurrentDevice();
        mView.showLoadingDialog();

        // If nothing has been fetched yet, an empty string is sent as the path.
        Observable<BaseResponse> observable = ApiClient.postStringsThree(device.did, device.didId, currentPbInfo!=null? currentPbInfo.path : "");
        registerSubscription("delPbPic", observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseCommand) {
                        super.onNext(baseCommand);
                        switch (baseCommand.status) {
                            case 1: // 状态成功
                                mView.showShortToast(R.string.pb_save_success);
                                // After a successful delete, the view switches to its picker.
                                mView.showTimePicker();
                                break;
                            case 2: // 离线
                                mView.showShortToast(R.string.device_out_of_line);
                                break;
                            default: // 失败
                                mView.showShortToast(R.string.del_pb_fail);
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showShortToast(R.string.del_pb_fail);
                    }
                }));
    }

    public void uploadPbPic(File file) {
        Device device = mView.getApp().getCurrentDevice();
        mView.showLoadingDialog();
        // The fixed value 396 is passed unchanged to uploadFile, together with the device's did
        // and didId.
        Observable<BaseResponse> observable = ApiClient.uploadFile(device.did, device.didId, 396 , file);

        registerSubscription("savePb", observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse commandResponse) {
                        super.onNext(commandResponse);
                        switch (commandResponse.status) {
                            case 1:
                                mView.showShortToast(R.string.pb_save_success);
                                // The reload runs with isSubmit true, so the new path is shown and
                                // a non-success fetch stays silent.
                                loadPbInfo(true);
                                break;
                            case 2: // 离线
                                mView.showShortToast(R.string.device_out_of_line);
                                break;
                            default: // 失败
                                mView.showShortToast(R.string.submit_fail);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed request shows the same failure toast as a status outside 1 and
                        // 2.
                        mView.showShortToast(R.string.submit_fail);
                    }
                }));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The first fetch runs after the base setup, with the "no picture" toast enabled.
        loadPbInfo(false);
    }
}
