/*
 * Sends the allow or refuse decision for one request to the server. When the response status is 1,
 * it stores the updated record locally and notifies the view. The map step runs on the io
 * scheduler and results are observed on the main thread, so the database writes happen off the UI
 * thread.
 */
package com.lanlerio.aqsh.ui.fun.authority.authorModel;

import com.lanlerio.aqsh.data.dao.UserDeviceInfoDao;
import com.lanlerio.aqsh.data.entity.UserDeviceInfo;
import com.lanlerio.aqsh.data.subscriber.BaseSubscriber;
import com.lanlerio.aqsh.events.UserDeviceListEvent;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.BaseResponse;

import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AccountManagerPresenter extends BaseAction<AccountManagerView>{
    public AccountManagerPresenter(AccountManagerView view) {
        super(view);
    }

    private void modifyAuthority(final UserDeviceInfo info, final byte status){
        // Only a response status of 1 triggers the writes: the new status byte is written into
        // info, the record is saved, and then it is saved again with currentUserId set to -1.
        // Responses with any other status pass through unchanged.
        registerSubscription("modifyAction", ApiClient.updateSettingTime(info.user_id,info.did, status)
                .map(new Func1<BaseResponse, BaseResponse>() {
                    @Override
                    public BaseResponse call(BaseResponse authorResponse) {
                        if(authorResponse.status == 1 ){
                            info.status = status;
                            UserDeviceInfoDao dao=new UserDeviceInfoDao();
                            dao.saveUserDeviceInfo(info);
                            info.currentUserId=-1L;
                            dao.saveUserDeviceInfo(info);
                        }

                        return authorResponse;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(){
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        super.onNext(baseResponse);
                        // This repeats the check made in map, so the view callback and the
                        // position-3 event only follow a response whose local writes have already
                        // been done.
                        if(baseResponse.status==1){
                            mView.modifySuccessed(info);
                            UserDeviceListEvent.sendPosition(3);
                        }
                    }
                }));
    }
    /**
     * allow sends status 2 and refuse sends status 3 through the same request.
     */
    public void allow(UserDeviceInfo info){
        modifyAuthority(info,(byte)2);
    }
    public void refuse(UserDeviceInfo info){
        modifyAuthority(info,(byte)3);
    }

}
