/*
 * Looks up a device's registration code on an I/O thread and gives the result to the page on the
 * main thread through onRegCodeLoaded, always with loading set to false.
 */
package com.lanlerio.aqsh.adddevice.presenter;

import com.lanlerio.aqsh.data.entity.Device;
import com.lanlerio.aqsh.data.entity.User;
import com.lanlerio.aqsh.adddevice.view.RegCodeLoadView;
import com.lanlerio.aqsh.adddevice.view.RegCodeQueryView;
import com.lanlerio.aqsh.ui.common.core.BaseAction;
import com.lanlerio.securitysdk.response.FindDeviceRegCodeResponse;
import com.lanlerio.util.log.LogHelper;

import app.rx.action.AbstractResponseAction;
import app.rx.action.EmptyErrorAction;
import app.api.ApiClient;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 注册码查询动作
 */
public class RegCodePresenter extends BaseAction<RegCodeLoadView> implements RegCodeQueryView {
    public RegCodePresenter(RegCodeLoadView view) {
        super(view);
    }

    @Override
    public void queryRegCode(final User user, final Device device) {
        // The request uses the user's login name and id and the device did. The subscription is
        // kept under the key "queryRegCode".
        registerSubscription("queryRegCode", ApiClient.getDeviceRegCode(user.loginname, user.getUserId(), device.did, "<REG_CODE_KEY>")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractResponseAction<FindDeviceRegCodeResponse>() {
                    @Override
                    public void accept(FindDeviceRegCodeResponse findDeviceRegCodeResponse) {
                        LogHelper.info("------------获取注册码-------------");
                        // Status 2 reports the device's own did in place of a code; any other
                        // status reports the reply's reg_code as it is.
                        if(findDeviceRegCodeResponse.status==2){
                            mView.onRegCodeLoaded(device.did, false);
                        }else {
                            mView.onRegCodeLoaded(findDeviceRegCodeResponse.reg_code, false);
                        }
                    }
                }, new EmptyErrorAction() {
                    @Override
                    public void call(Throwable throwable) {
                        super.call(throwable);
                        LogHelper.info("------------获取注册码失败-------------");
                        // A failed request reports null, so the page has to handle a missing code.
                        mView.onRegCodeLoaded(null, false);
                    }
                }));
    }
}
